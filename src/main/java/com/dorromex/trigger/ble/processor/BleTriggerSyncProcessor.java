/*
 * Applies a list of synced trigger models to the Bluetooth trigger store. Each model is parsed,
 * then either unregistered when its status is deleted, or sorted into new and existing triggers by
 * asking the controller. After the loop the new ones are registered and the existing ones updated,
 * each group in a single call when it is non-empty. The Dagger inject adapter fills both fields,
 * which is why they are not private.
 */
package com.dorromex.trigger.ble.processor;

import android.util.Log;

import com.dorromex.trigger.ble.BleTriggerController;
import com.dorromex.trigger.ble.model.AbstractBleTrigger;
import com.dorromex.trigger.ble.model.IBleTriggerParser;
import com.dorromex.trigger.sync.ITriggerProcessor;
import com.dorromex.trigger.sync.model.TriggerModel;
import com.dorromex.utility.Parameter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import org.json.JSONException;

/**
 * This is the Bluetooth specific implementation of the
 * ITriggerProcessor interface.
 */
public class BleTriggerSyncProcessor implements ITriggerProcessor {
    private static final String TAG = "BleTriggerSyncProcessor";

    @Inject
    IBleTriggerParser mTriggerParser;

    @Inject
    BleTriggerController mTriggerController;

    @Override
    public void processTriggers(List<TriggerModel> triggerModels) {

        Parameter.isNotNull(triggerModels, "List of trigger models must not be null");

        // Sets drop repeats as judged by AbstractBleTrigger's equals and hashCode, so a list that
        // holds equal triggers twice handles them once; the iteration order of a set is not
        // defined.
        Set<AbstractBleTrigger> triggersToRegister = new HashSet<>();
        Set<AbstractBleTrigger> triggersToUpdate = new HashSet<>();

        for (TriggerModel model : triggerModels) {
            try {
                // Parsing comes before the status check, so a deleted model must still parse; if
                // parsing fails, nothing is unregistered.
                final AbstractBleTrigger trigger = mTriggerParser.parse(model);
                final boolean alreadyProcessed = triggerScheduledForDeletion(model, trigger);

                if (!alreadyProcessed) {
                    if(mTriggerController.isNewTrigger(trigger)) {
                        triggersToRegister.add(trigger);
                    } else {
                        triggersToUpdate.add(trigger);
                    }
                }
            } catch (JSONException | IllegalArgumentException e) {
                // A trigger that cannot be read, or names an unknown state or proximity, is
                // skipped; the others are still registered.
                Log.e(TAG, "Json parsing failed: " + e.getMessage(), e);
            }
        }

        // Register new triggers first.
        if(!triggersToRegister.isEmpty()) {
            mTriggerController.registerTriggers(new ArrayList<>(triggersToRegister));
        }

        if(!triggersToUpdate.isEmpty()) {
            mTriggerController.updateTriggers(new ArrayList<>(triggersToUpdate));
        }
    }

    private boolean triggerScheduledForDeletion(TriggerModel model, AbstractBleTrigger trigger) {
        // Only the exact, case-sensitive status "deleted" counts, and any other value, including
        // null, leads to register or update.
        final boolean triggerIsBeingDeleted = "deleted".equals(model.getStatus());
        if (triggerIsBeingDeleted) {
            mTriggerController.unregisterTrigger(trigger);
        }
        return triggerIsBeingDeleted;
    }
}
