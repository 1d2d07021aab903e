package com.hs.tutu_android.tool;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTools {

	/**
	 * A time in milliseconds, given as text, as a "yyyy/MM/dd" date.
	 */
	public static String getStrTime_ymd(String millis) {
		return new SimpleDateFormat("yyyy/MM/dd").format(new Date(Long.parseLong(millis)));
	}

	/**
	 * A time in milliseconds for a list: the time of day when it is today, the month and day when
	 * it is this year, the full date otherwise. With fullFormat the date and the time are both
	 * shown.
	 */
	public static String formatTimeStampString(Context context, long when, boolean fullFormat) {
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(when);
		Calendar now = Calendar.getInstance();
		int flags = DateUtils.FORMAT_NO_NOON_MIDNIGHT | DateUtils.FORMAT_ABBREV_ALL;
		if (then.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
			flags |= DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE;
		} else if (then.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR)) {
			flags |= DateUtils.FORMAT_SHOW_DATE;
		} else {
			flags |= DateUtils.FORMAT_SHOW_TIME;
		}
		if (fullFormat) {
			flags |= DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME;
		}
		return DateUtils.formatDateTime(context, when, flags);
	}
}
