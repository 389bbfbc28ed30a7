package com.dorromex.config;

/**
 * Sync specific configuration i.e. sync to the Proximity Service and platform.
 */
public interface SyncConfigEditor {

    /**
     * Store the last time in seconds that the config synced to the Proximity Service and platform
     *
     * @param lastSyncTime the last time in seconds that the config synced
     * @return the editor that can be use to chain other methods.
     */
    SyncConfigEditor setLastSyncTime(int lastSyncTime);

    /**
     * Store the last time the synced was triggered. Helper to keep system from syncing too much
     *
     * @param lastTriggerSyncTime the last time in milliseconds that the sync was triggered
     * @return the editor that can be use to chain other methods.
     */
    SyncConfigEditor setLastTriggerSyncTime(long lastTriggerSyncTime);

    /**
     * Applies both sync times. Note that they use different units, seconds and milliseconds.
     */
    void commit();

}
