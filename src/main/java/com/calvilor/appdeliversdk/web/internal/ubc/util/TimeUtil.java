/*
 * Date and interval helpers for upload timing and day boundaries. They use the default time zone
 * through Calendar, Date and SimpleDateFormat.
 */
package com.calvilor.appdeliversdk.web.internal.ubc.util;

import com.calvilor.appdeliversdk.web.internal.ubc.bean.AppConfig;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {
    public static final int ONE_MINUTE = 60 * 1000;

    public static int getCalendarField(long timeMillis, int field) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        return calendar.get(field);
    }

    public static String getCurrentDateString() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(new Date());
    }

    public static String getDateString(long timeMillis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(new Date(timeMillis));
    }

    /**
     * Changes the time of the caller's calendar. The formatter uses the default time zone, not the
     * calendar's own.
     */
    public static String getDateString(long timeMillis, Calendar calendar) {
        calendar.setTimeInMillis(timeMillis);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        return format.format(calendar.getTime());
    }

    public static float getMinuteInterval(long timePointA, long timePointB) {
        // Returns signed minutes from A to B: a gap of 90,000 ms gives 1.5, and B earlier than A
        // gives a negative value.
        return ((timePointB - timePointA) / (float) ONE_MINUTE);
    }

    public static boolean isNextUploadCycleComing(long preMillis) {
        long currMillis = System.currentTimeMillis();
        float minuteInterval = TimeUtil.getMinuteInterval(preMillis, currMillis);
        // A non-positive interval, such as one from a clock set back or a preMillis in the future,
        // also counts as due. A stored time ahead of now therefore cannot hold back uploads.
        return minuteInterval <= 0 || minuteInterval >= AppConfig.UPLOAD_CYCLE;
    }

    @SuppressWarnings("deprecation")
    public static boolean sameDayWithNow(long timeMillis) {
        Date date = new Date(timeMillis);
        Date now = new Date();
        // getDate, getMonth and getYear read fields in the default time zone, so two instants
        // match only when they fall on the same local calendar day.
        return (date.getDate() == now.getDate()) && (date.getMonth() == now.getMonth()) && (date.getYear() == now.getYear());
    }
}
