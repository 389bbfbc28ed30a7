/*
 * Immutable value that pairs a sync transaction id with its status. Two instances are equal when
 * both the id and the status match, and the hash code is built from the same two fields so it
 * stays consistent with equals.
 */
package com.dorromex.tappointauth.sync;

import com.dorromex.utility.Parameter;

public class SyncTransaction {

    private final String mTransactionId;
    private final SyncTransactionStatus mTransactionStatus;

    /**
     * The id must be non-empty and the status non-null. Both fields are final, so neither can
     * change after construction.
     */
    public SyncTransaction(String transactionId, SyncTransactionStatus transactionStatus) {
        Parameter.isNotNullOrEmpty(transactionId, "Parameter transactionId must not be null or empty");
        Parameter.isNotNull(transactionStatus, "Parameter transactionStatus must not be null");
        mTransactionId = transactionId;
        mTransactionStatus = transactionStatus;
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    public SyncTransactionStatus getTransactionStatus() {
        return mTransactionStatus;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;

        // Uses the standard multiply-by-31 combination. With id hash h1 and status hash h2 the
        // result is 31 * (31 + h1) + h2, that is 961 + 31*h1 + h2, wrapping on int overflow.
        result = prime * result + ((mTransactionId == null) ? 0 : mTransactionId.hashCode());
        result = prime * result + ((mTransactionStatus == null) ? 0 : mTransactionStatus.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Matches only a SyncTransaction, or a subclass of it. Ids are compared with String.equals
        // and statuses as enum constants, so two records with the same id but different statuses
        // are unequal.
        if (obj != null && obj instanceof SyncTransaction) {
            SyncTransaction cast = (SyncTransaction) obj;
            if (cast.getTransactionId().equals(this.mTransactionId)) {
                if (cast.getTransactionStatus().equals(this.mTransactionStatus)) {
                    return true;
                }
            }
        }
        return false;
    }
}
