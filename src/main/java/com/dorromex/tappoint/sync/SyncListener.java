package com.dorromex.tappoint.sync;

import com.dorromex.tappoint.error.ApiError;

/**
 * A synchronisation callback.
 *
 */
public interface SyncListener {

    /**
     * Called when a synchronisation has completed successfully.
     *
     * @param result Containing the synchronised triggers and the outcome.
     */
    void onSyncSuccess(SyncResult result);

    /**
     * Called when a synchronisation has failed.
     *
     * @param apiError The reason the synchronisation failed.
     */
    void onSyncFailure(ApiError apiError);

}
