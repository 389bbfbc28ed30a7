package com.dorromex.tappointauth.sync;

import com.dorromex.tappointauth.connect.TapPointError;

/**
 * Listener for when a sync transaction has a state change.
 */
public interface ISyncTransactionProgressListener {

    /**
     * Receives the ID of the transaction that completed.
     */
    void onTransactionComplete(String transactionId);

    /**
     * Receives the failed transaction's ID and its error details.
     */
    void onTransactionFailed(String transactionId, TapPointError tapPointError);
}
