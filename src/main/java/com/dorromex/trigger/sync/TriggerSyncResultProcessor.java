package com.dorromex.trigger.sync;

import android.util.Log;

import com.dorromex.config.ConfigManager;
import com.dorromex.tappointauth.connect.TapPointError;
import com.dorromex.trigger.sync.model.ITriggerParser;
import com.dorromex.trigger.sync.model.TriggerModel;
import com.dorromex.utility.Parameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class responsible to take a valid server response that
 * represents a list of triggers and to process them, by
 * parsing this response into a TriggerSyncResultContainer
 *
 */
public class TriggerSyncResultProcessor {

    private static final String TAG = TriggerSyncResultProcessor.class.getSimpleName();
    
    private static final String JSON_KEY_TRIGGERS = "triggers";
    private static final String JSON_KEY_TIME_STAMP = "current_time";
    private static final String JSON_KEY_ERROR = "error";

    @Inject
    ITriggerParser mParser;
    @Inject
    ConfigManager mConfigManager;
    
    /**
     * Turns a raw response body into a result container. JSON problems are caught and returned as
     * a failed result. The sync time is saved only when the trigger list and timestamp both parse.
     */
    public TriggerSyncResultContainer processResult(String response){

        Parameter.isNotNullOrEmpty(response, "Server response must not be null or empty");
        
        TriggerSyncResultContainer result;

        try {
            JSONObject jsonResponse = new JSONObject(response);
            
            // An "error" key marks failure even if triggers are also present, and then no
            // timestamp is stored.
            if(jsonResponse.has(JSON_KEY_ERROR)){
                
                // Response code 0 marks errors that did not come from an HTTP status.
                TapPointError error = new TapPointError(jsonResponse.getString(JSON_KEY_ERROR), null, 0);
                result = new TriggerSyncResultContainer(new HashMap<String, List<TriggerModel>>(), error);
                
            } else{
                // A missing "triggers" key or a non-array value throws JSONException, which ends
                // in the catch below.
                JSONArray jsonTriggerList = jsonResponse.getJSONArray(JSON_KEY_TRIGGERS);
                Map<String,List<TriggerModel>> triggerMap = buildTriggerMap(jsonTriggerList);
                result = new TriggerSyncResultContainer(triggerMap, null);
                
                // Store updated timestamp
                long timestamp = jsonResponse.getLong(JSON_KEY_TIME_STAMP);
                // Runs after the map is built, so a bad trigger leaves the previous sync time in
                // place. A missing current_time throws at that point, and the whole result becomes
                // a failure.
                mConfigManager.getSyncConfigEditor().setLastTriggerSyncTime(timestamp).commit();

            }

        } catch (JSONException e) {

            // The full response body goes into both the log and the error message.
            String errorMessage = "Error parsing JSON string: " + response;

            Log.e(TAG, errorMessage + ": " + e.getMessage());

            TapPointError error = new TapPointError(errorMessage, null, 0);
            result = new TriggerSyncResultContainer(new HashMap<String, List<TriggerModel>>(), error);
        }

        return result;
    }

    /**
     * Method that parses the JsonArray that represents a list of triggers and
     * creates a Map(key:trigger type, val:list of trigger models)
     * @param jsonTriggerList Trigger array
     * @return Map of triggers, where every item has the trigger type as key and
     *          a list of triggers from that type as the value.
     * @throws JSONException Exception thrown during parsing.
     */
    private Map<String, List<TriggerModel>> buildTriggerMap(JSONArray jsonTriggerList) throws JSONException{
        
        // Triggers keep server order within each type's list.
        Map<String,List<TriggerModel>> mapTriggers = new HashMap<String,List<TriggerModel>>();

        for (int i = 0; i < jsonTriggerList.length(); i++) {
            // A non-object array element throws JSONException and fails the whole sync.
            TriggerModel tmpTrigger = mParser.parse(jsonTriggerList.getJSONObject(i));

            String type = tmpTrigger.getType();
            // Example: types A, B, A give {A: [first, third], B: [second]}.
            List<TriggerModel> tmpList = mapTriggers.get(type);

            if (tmpList == null){
                tmpList = new ArrayList<TriggerModel>();
                mapTriggers.put(type, tmpList);
            }
            tmpList.add(tmpTrigger);
        }

        return mapTriggers;
    }
}
