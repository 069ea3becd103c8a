/*
 * Stand-in for the SDK's date helper, written from its uses in this repository: a date attribute
 * (epoch milliseconds as a number, a Date or a Calendar) as epoch milliseconds.
 */
package com.esri.core.internal.util;

import java.util.Calendar;
import java.util.Date;

public final class DateUtil {

	private DateUtil() {
	}

	/** Long.MIN_VALUE when the value is no date (null included). */
	public static long toMillis(Object value) {
		if (value instanceof Number) {
			return ((Number) value).longValue();
		} else if (value instanceof Date) {
			return ((Date) value).getTime();
		} else if (value instanceof Calendar) {
			return ((Calendar) value).getTimeInMillis();
		}
		return Long.MIN_VALUE;
	}
}
