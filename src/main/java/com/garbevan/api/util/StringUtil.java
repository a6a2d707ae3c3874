package com.garbevan.api.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StringUtil {

	/**
	 * Cuts the text to max characters and marks the cut with "...". Null stays null.
	 */
	public static String truncateString(String text, int max) {
		if (text == null || text.length() <= max) {
			return text;
		}
		return text.substring(0, max) + "...";
	}

	/**
	 * Joins the elements with commas, e.g. achievement ids 1, 2, 3 give "1,2,3".
	 */
	public static String join(List list) {
		return TextUtils.join(",", list);
	}

	public static String join(Object[] array) {
		return join(Arrays.asList(array));
	}

	public static String join(ArrayList<String> list, String separator) {
		return TextUtils.join(separator, list);
	}
}
