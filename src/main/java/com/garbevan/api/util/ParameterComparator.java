package com.garbevan.api.util;

import java.util.Comparator;

import org.apache.http.message.BasicNameValuePair;

/**
 * Orders OAuth parameters by name, then by value, as the signature base string needs.
 */
class ParameterComparator implements Comparator<BasicNameValuePair> {

	@Override
	public int compare(BasicNameValuePair a, BasicNameValuePair b) {
		int result = a.getName().compareTo(b.getName());
		if (result != 0) {
			return result;
		}
		String first = a.getValue() == null ? "" : a.getValue();
		String second = b.getValue() == null ? "" : b.getValue();
		return first.compareTo(second);
	}
}
