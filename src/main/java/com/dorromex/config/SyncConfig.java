/*
 * Last sync time as an int and last trigger time as a long.
 */
package com.dorromex.config;

public interface SyncConfig {

    int getLastSyncTime();

    long getLastTriggerSyncTime();

}
