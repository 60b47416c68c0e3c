/*
 * Static, stateless time helpers: millisecond intervals converted to days or hours, date strings
 * in the default time zone, a check whether an upload cycle has elapsed, and a check whether a
 * timestamp falls on today's date.
 */
package com.baidu.yi.sdk.ubc.util;

import com.baidu.yi.sdk.ubc.bean.AppConfig;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {
	
	public static final int ONE_MINUTE = 60 * 1000;
	private static final int ONE_HOUR_IN_MILLISECONDS = ONE_MINUTE * 60;
	private static final int ONE_DAY_IN_MILLISECONDS = ONE_HOUR_IN_MILLISECONDS * 24;
	
	private static float getDayInterval(long timeStampOne, long timeStampTwo) {
		return (timeStampTwo - timeStampOne)
				/ (float) ONE_DAY_IN_MILLISECONDS;
	}
	
	/**
	 * Gives fractional hours, so stamps 90 minutes apart give 1.5; a second stamp earlier than the
	 * first gives a negative value.
	 */
	public static float getHourInterval(long timeStampOne, long timeStampTwo) {
		return (timeStampTwo - timeStampOne)
				/ (float) (ONE_HOUR_IN_MILLISECONDS);
	}
	
	public static String getCurrentDateString() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(new Date());
	}

	public static String getDateString(long timestamp) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date(timestamp);
		return sdf.format(date);
	}
	
	public static String getDateString(long timeStamp, Calendar c) {
		// Overwrites the passed calendar's time as a side effect.
		c.setTimeInMillis(timeStamp);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		return sdf.format(c.getTime());
	}
	
	public static int getCalendarField(long timestamp, int field) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timestamp);
		return calendar.get(field);
	}
	
	public static boolean isNextUploadCycleComing(long cycleStartTime) {
		float intervalInHours = TimeUtil.getHourInterval(cycleStartTime,
				System.currentTimeMillis());

		// True once at least UPLOAD_CYCLE hours have passed, and also when the clock now reads at
		// or before the start time.
		return (intervalInHours <= 0 || intervalInHours >= AppConfig.UPLOAD_CYCLE) ? true
				: false;
	}
	
	public static boolean sameDayWithNow(long checkInTime) {
		Date lastUploadDate = new Date(checkInTime);
		Date currentDate = new Date();
		// Day, month and years-since-1900 are compared in the default time zone, so the time of
		// day does not matter.
		return lastUploadDate.getDate() == currentDate.getDate()
				&& lastUploadDate.getMonth() == currentDate.getMonth()
				&& lastUploadDate.getYear() == currentDate.getYear();
	}
}
