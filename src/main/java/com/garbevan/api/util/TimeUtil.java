package com.garbevan.api.util;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtil {

	/**
	 * The current moment, read from a UTC calendar.
	 */
	public static Date getUTC() {
		return Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime();
	}
}
