/*
 * Formats the current moment in the default time zone and builds a new SimpleDateFormat on each
 * call, so no formatter is shared between threads.
 */
package com.ixlerio.newsmarthome.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtilities {

	/** The current date and time, in a form that sorts as text. */
	public static String getSysDateTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** The current hours and minutes. */
	public static String getSysTimeHM() {
		return new SimpleDateFormat("HH:mm").format(new Date());
	}
}
