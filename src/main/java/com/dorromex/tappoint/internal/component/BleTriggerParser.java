/*
 * Turns a synced TriggerModel into a BeaconTrigger, using the model's payload JSON as the
 * trigger's app-specific JSON. A JSONException from the BeaconTrigger constructor propagates, and
 * an empty payload is rejected by that constructor's check.
 */
package com.dorromex.tappoint.internal.component;

import com.dorromex.trigger.ble.model.AbstractBleTrigger;
import com.dorromex.trigger.ble.model.IBleTriggerParser;
import com.dorromex.trigger.sync.model.TriggerModel;
import com.dorromex.utility.Parameter;

import org.json.JSONException;

public class BleTriggerParser implements IBleTriggerParser {

    public BleTriggerParser() {
    }

    @Override
    public AbstractBleTrigger parse(TriggerModel triggerModel) throws JSONException {
        Parameter.isNotNull(triggerModel, "Parameter triggerModel must not be null.");
        return new BeaconTrigger(triggerModel,  triggerModel.getPayloadJson());
    }
}
