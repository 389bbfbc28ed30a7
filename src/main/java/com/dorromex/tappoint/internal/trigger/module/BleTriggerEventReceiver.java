/*
 * Receives trigger-event broadcasts from the BLE trigger processor, turns the per-trigger rate
 * statistics they carry into Trigger objects, and broadcasts them again inside the app as detected
 * triggers. onReceive checks three conditions, then fetches a DAO that getTrigger reads through
 * the shared field, so the DAO must be assigned before getTriggers runs. Triggers with no stored
 * beacon record, or with app-specific JSON that cannot be parsed, are dropped. Nothing is
 * broadcast when no triggers remain.
 */
package com.dorromex.tappoint.internal.trigger.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.dorromex.tappoint.internal.component.BeaconTrigger;
import com.dorromex.tappoint.internal.component.BleTriggerDao;
import com.dorromex.tappoint.internal.component.BleTriggerFactory;
import com.dorromex.tappoint.trigger.Trigger;
import com.dorromex.tappoint.trigger.TriggerBuilder;
import com.dorromex.tappoint.trigger.Triggers;
import com.dorromex.tappoint.trigger.TriggersManager;
import com.dorromex.trigger.ble.stats.BleTriggerRateStatistics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BleTriggerEventReceiver extends BroadcastReceiver {

    private static final String TAG = BleTriggerEventReceiver.class.getSimpleName();

    /**
     * These are the values of the init flag kept in shared preferences. A missing key reads as
     * INITIALISATION_DEFAULT, so only an explicitly stored 1 counts as initialised.
     */
    private static final int INITIALISATION_DEFAULT = 0;
    private static final int INITIALISATION_COMPLETE = 1;

    private BleTriggerDao mBleTriggerDao;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both checks must pass or the broadcast is ignored: the intent must be addressed to this
        // app's own package, and the BLE trigger database must be marked initialised.
        if (isSameAppId(context, intent) && isBleDatabaseInitialised(context)) {
            if ("com.dorromex.trigger.ble.processor.TRIGGEREVENTS".equals(intent.getAction())) {
                mBleTriggerDao = getBleTriggerDao(context);
                HashMap<String, BleTriggerRateStatistics> triggerRates = (HashMap<String, BleTriggerRateStatistics>) intent.getSerializableExtra("trigger_events_statistics");
                ArrayList<Trigger> triggers = getTriggers(triggerRates);

                if (!triggers.isEmpty()) {
                    context.sendBroadcast(getIntent(context, triggers));
                }
            }
        }
    }

    private boolean isSameAppId(Context context, Intent intent) {
        // An intent with no package set gives null here, so equals returns false and the broadcast
        // is ignored.
        return context.getPackageName().equals(intent.getPackage());
    }

    private boolean isBleDatabaseInitialised(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ble.trigger.database", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("ble.trigger.init.id", INITIALISATION_DEFAULT) == INITIALISATION_COMPLETE;
    }

    private Intent getIntent(Context context, ArrayList<Trigger> triggers) {
        Intent intent = new Intent("com.dorromex.tappoint.action.ACTION_TRIGGERS_DETECTED");
        intent.setPackage(context.getPackageName());
        intent.putParcelableArrayListExtra("com.dorromex.tappoint.extras.EXTRA_DETECTED_TRIGGERS", triggers);
        return intent;
    }

    private ArrayList<Trigger> getTriggers(HashMap<String, BleTriggerRateStatistics> triggerRates) {
        ArrayList<Trigger> triggers = new ArrayList<>();
        // Each map key is a trigger id. For example, three entries where one id has no beacon
        // record and another has malformed JSON produce a one-element list.
        for (Map.Entry<String, BleTriggerRateStatistics> trigger : triggerRates.entrySet()) {
            Trigger triggerObject = getTrigger(trigger.getKey(), trigger.getValue());
            if (triggerObject != null) {
                triggers.add(triggerObject);
            }
        }
        return triggers;
    }

    /**
     * A JSONException is logged at debug level and returns null, so one bad record does not stop
     * the remaining entries from being processed.
     */
    private Trigger getTrigger(String triggerId, BleTriggerRateStatistics stats) {
        Trigger triggerObject = null;
        try {
            BeaconTrigger beaconTrigger = mBleTriggerDao.select(triggerId);
            if (beaconTrigger != null) {
                triggerObject = getTriggerModel(triggerId, new JSONObject(beaconTrigger.getAppSpecificJson()), stats);
            }

        } catch (JSONException e) {
            Log.d(TAG, "Unable to parse JSON.");
        }
        return triggerObject;
    }

    private Trigger getTriggerModel(String triggerId, JSONObject payload, BleTriggerRateStatistics stats) {
        return new TriggerBuilder()
                .setTriggerId(triggerId)
                .setTriggerPayload(payload)
                .setTriggerRateStatistics(stats)
                .build();
    }

    private BleTriggerDao getBleTriggerDao(Context context){
        return getBleTriggerFactory().getBleTriggerDao(context);
    }

    /**
     * The method is protected, so a subclass can supply a different factory. A new factory is
     * created on each call.
     */
    protected BleTriggerFactory getBleTriggerFactory() {
        return new BleTriggerFactory();
    }

    public TriggersManager getTriggersManager(Context context) {
        return Triggers.getTriggersManager(context);
    }
}
