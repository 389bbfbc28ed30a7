/*
 * Contract for saving and reading back the last sync time in seconds.
 */
package com.dorromex.tappoint.internal.sync.module;

public interface SyncTimeDao {

    void saveLastSyncTime(int seconds);

    int loadLastSyncTime();
}
