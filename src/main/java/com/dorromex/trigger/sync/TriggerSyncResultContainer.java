package com.dorromex.trigger.sync;

import com.dorromex.tappointauth.connect.TapPointError;
import com.dorromex.trigger.sync.model.TriggerModel;
import com.dorromex.utility.Parameter;

import java.util.List;
import java.util.Map;

/**
 * The TriggerSyncResultContainer is the data class that
 * is used as a result for any trigger sync operation.
 * It contains a table with a list of triggers. It can
 * also contain an Error which represents a failure in
 * the sync process.
 */
class TriggerSyncResultContainer {
    private TapPointError mError;
    private Map<String,List<TriggerModel>> mResult;

    public TriggerSyncResultContainer(Map<String,List<TriggerModel>> syncResult, TapPointError error) {
        // The map must be non-null even on failure, so error paths pass an empty map.
        Parameter.isNotNull(syncResult, "Parameter syncResult cannot be null.");
        mResult = syncResult;
        mError = error;
    }

    public TapPointError getError() {
        return mError;
    }

    /**
     * Success is judged only by the absence of an error. An empty map with no error still counts
     * as success.
     */
    public boolean isSuccessful(){
        return (mError == null);
    }

    public Map<String,List<TriggerModel>> getTriggers() {
        return mResult;
    }
}
