package com.dorromex.trigger.ble.utils;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Time source reached through an interface rather than static calls. Every value is UTC, and
 * getCurrentTimeSeconds is epoch seconds narrowed to int.
 */
public interface ITimeHelper {

    /**
     * Get the UTC calendar based on the current chrono of UTC containing the current time
     *
     * @return Loaded Calendar with the current UTC time
     */
    Calendar getCalendarUtc();

    /**
     * Get the UTC TimeZone instance
     *
     * @return TimeZone instance for UTC timezone
     */
    TimeZone getTimeZoneUtc();

    /**
     * Get the current date-time within the UTC time zone.
     *
     * @return Date representing the current time in UTC time zone
     */
    Date getCurrentTimeUtc();

    /**
     * Get the current epoc time in seconds
     *
     * @return int value of the epoch current time in seconds
     */
    int getCurrentTimeSeconds();
}
