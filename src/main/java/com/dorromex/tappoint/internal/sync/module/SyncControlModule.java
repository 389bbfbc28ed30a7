package com.dorromex.tappoint.internal.sync.module;

/**
 *
 * The control module for all sync operations.
 *
 */
public interface SyncControlModule
    {
    /**
     *
     * Execute the process to synchronise with the Tap*Point Server.
     *
     * @param listener a listener to receive callback upon completion.
     */
    void sync(final SyncResultListener listener);
    }
