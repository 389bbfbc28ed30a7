/*
 * Current time in milliseconds, which the low-power scanner uses to space its result batches.
 */
package com.dorromex.ble.interfaces;

public interface TimeHelper {

    long getCurrentTimeMilliseconds();

}
