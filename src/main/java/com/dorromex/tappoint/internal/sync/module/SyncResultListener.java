/*
 * Callback pair through which a sync reports either the trigger models it received or a
 * TapPointError.
 */
package com.dorromex.tappoint.internal.sync.module;

import com.dorromex.tappointauth.connect.TapPointError;
import com.dorromex.trigger.sync.model.TriggerModel;

import java.util.List;

public interface SyncResultListener
    {
    void onSyncSuccess(List<TriggerModel> triggerModels);

    void onSyncFailure(TapPointError error);
    }
