package com.dorromex.trigger.sync.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Interface to parse a JSON object to a {@link TriggerModel}.
 */

public interface ITriggerParser {

    /**
     * Parses a JSON object to a TriggerModel.
     * @param json to parse.
     * @return a TriggerModel object.
     * @throws JSONException if a required key is missing.
     */
    TriggerModel parse(JSONObject json) throws JSONException;
}
