/*
 * Callback for the outcome of a trigger sync: the error, or the flat list of synced triggers.
 */
package com.dorromex.trigger.sync;

import com.dorromex.tappointauth.connect.TapPointError;
import com.dorromex.trigger.sync.model.TriggerModel;

import java.util.List;

public interface ISyncResultListener {

    void onSyncFailure(TapPointError error);
    
    void onSyncSuccess(List<TriggerModel> triggers);
}
