/*
 * Builds the current time as text; Locale.US keeps ASCII digits whatever the device language.
 */
package com.brisania.g.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
	/**
	 * Current device time as "yyyy-MM-dd HH:mm:ss", which sorts as text and is read by SQLite's
	 * datetime().
	 */
	public static String getToDate() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}
}
