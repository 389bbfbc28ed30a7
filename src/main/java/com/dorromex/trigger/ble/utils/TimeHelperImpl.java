/*
 * Supplies the current time as a UTC Calendar, Date or epoch seconds; the Calendar and Date come
 * from a fresh Calendar set to UTC on each call.
 */
package com.dorromex.trigger.ble.utils;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeHelperImpl implements ITimeHelper {

    public static final String UTC_TIMEZONE = "UTC";

    @Override
    public Calendar getCalendarUtc() {
        final Calendar calendarUtc = Calendar.getInstance();
        calendarUtc.setTimeZone(getTimeZoneUtc());
        return calendarUtc;
    }
    
    @Override
    public Date getCurrentTimeUtc() {
        // A Date is an absolute instant, so the UTC zone does not change its value.
        return getCalendarUtc().getTime();
    }

    @Override
    public TimeZone getTimeZoneUtc() {
        return TimeZone.getTimeZone(UTC_TIMEZONE);
    }

    @Override
    public int getCurrentTimeSeconds() {
        return (int) (System.currentTimeMillis() / 1000);
    }
}
