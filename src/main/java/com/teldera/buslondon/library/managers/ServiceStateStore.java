package com.teldera.buslondon.library.managers;

import android.content.Context;

import com.dorromex.tappoint.trigger.Trigger;
import com.teldera.buslondon.library.BusLondonApplication;

import org.json.JSONObject;

/**
 * The state kept about the vehicle the phone is on: a beacon trigger whose payload names a
 * vehicle registration (VRN) records that vehicle, the trigger that named it and when it was seen.
 */
public class ServiceStateStore {

    static final String PREFERENCES = "ServiceStateStore";

    /** The payload's "vrn", or null when it names none. */
    public static String extractVrn(JSONObject payload) {
        String vrn = payload.optString("vrn", "").trim();
        return vrn.isEmpty() ? null : vrn;
    }

    /** Records the vehicle: its VRN, the id of the trigger and the time it was seen. */
    public static void handleVrnTrigger(String vrn, Trigger trigger) {
        BusLondonApplication.getAppContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString("vrn", vrn)
                .putString("vrnTriggerId", trigger.getTriggerId())
                .putLong("vrnSeenAt", System.currentTimeMillis())
                .apply();
    }
}
