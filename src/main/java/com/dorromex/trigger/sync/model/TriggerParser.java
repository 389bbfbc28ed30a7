package com.dorromex.trigger.sync.model;

import com.dorromex.utility.Parameter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation to parse a JSON object to a {@link TriggerModel}.
 */
public class TriggerParser implements ITriggerParser {

    private static final String JSON_KEY_ID = "id";
    private static final String JSON_KEY_STATUS = "status";
    private static final String JSON_KEY_TYPE = "type";
    private static final String JSON_KEY_DATA = "data";
    private static final String JSON_KEY_PAYLOAD = "payload";
    private static final String JSON_KEY_RATE_CONTROL_ID = "rate_control_id";

    /**
     * Parses a JSON object to a TriggerModel.
     * @param json to parse.
     * @return a TriggerModel object.
     * @throws JSONException for missing json keys.
     */
    @Override
    public TriggerModel parse(JSONObject json) throws JSONException {
        Parameter.isNotNull(json, "JSON object should not be null");

        // getString throws JSONException when a key is missing. Empty values pass here but fail in
        // the TriggerModel constructor with IllegalArgumentException.
        String id = json.getString(JSON_KEY_ID);
        String status = json.getString(JSON_KEY_STATUS);
        String type = json.getString(JSON_KEY_TYPE);
        String data = json.getString(JSON_KEY_DATA);
        String payload = json.getString(JSON_KEY_PAYLOAD);

        TriggerModel trigger = new TriggerModel(id, status, type, data, payload);

        // This key is optional. optString returns an empty string when the key is absent, so a
        // parsed trigger never has a null rate control id.
        String rateControlId = json.optString(JSON_KEY_RATE_CONTROL_ID);
        trigger.setRateControlId(rateControlId);
        return trigger;
    }

}
