package com.dorromex.tappointauth.sync;

/**
 * Interface to be implemented to get the sync information from the server.
 * <p />
 * Implementations of this interface can be added to a {@link SyncProcessorContainer} and if added
 * will be executed when {@link SyncBroadcastReceiver} performs a sync.
 */
public interface ISyncProcessor {

    /**
     * Performs the sync, processing any new data retrieved from the TapPoint Server.
     */
    void synchronise(String transactionId);

    /**
     * Gets the type of sync processor
     * @return The type of sync processor as a string.
     */
    String getSyncType();

}
