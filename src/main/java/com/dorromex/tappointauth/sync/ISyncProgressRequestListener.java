package com.dorromex.tappointauth.sync;

import com.dorromex.tappointauth.connect.TapPointError;

/**
 * Listener for when a sync progress check request completes.
 */
public interface ISyncProgressRequestListener {

    /**
     * Called with the one transaction whose ID matched the request.
     */
    void onRequestSuccess(SyncTransaction syncTransaction);

    /**
     * Called with the requested ID and an error explaining the failure.
     */
    void onRequestFailed(String transactionId, TapPointError tapPointError);
}
