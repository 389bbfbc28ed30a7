package com.dorromex.utility;

/**
 * This is wall-clock time, so it can jump when the device clock is changed.
 */
public class TimeHelper {

    /**
     * Gets the current time in milliseconds.
     * @return current time in milliseconds.
     */
    public long getCurrentTimeStampInMillis() {
        return System.currentTimeMillis();
    }
}
