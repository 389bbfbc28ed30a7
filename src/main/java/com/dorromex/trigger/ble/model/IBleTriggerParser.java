package com.dorromex.trigger.ble.model;

import com.dorromex.trigger.sync.model.TriggerModel;

import org.json.JSONException;

/**
 * Parser to produce AbstractBleTrigger objects from incoming Trigger content sync objects
 */
public interface IBleTriggerParser {
    /**
     * Implementations report trigger content they cannot parse by throwing JSONException.
     */
    AbstractBleTrigger parse(TriggerModel triggerModel) throws JSONException;
}
