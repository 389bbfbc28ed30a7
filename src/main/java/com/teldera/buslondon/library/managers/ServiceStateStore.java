package com.teldera.buslondon.library.managers;

import android.content.Context;

import com.dorromex.tappoint.trigger.Trigger;
import com.teldera.buslondon.library.BusLondonApplication;

import org.json.JSONObject;

/**
 * The state kept about the vehicle the phone is on: a beacon trigger whose payload names a
 * vehicle registration (VRN) records that vehicle, the trigger that named it and when it was seen.
 * It also keeps the data collection's state: whether collection is on (COLLECTION_ACTIVE, off until
 * set), and the boot timestamp and time elapsed since boot, which a reboot resets.
 */
public class ServiceStateStore {

    public static final String PREFERENCES = "ServiceStateStore";
    public static final String COLLECTION_ACTIVE = "collectionActive";

    private static ServiceStateStore instance;

    /** Told whether data collection should run. */
    public interface ServiceStateListener {
        void onStateChanged(boolean active);
    }

    public static synchronized ServiceStateStore getInstance(Context context) {
        if (instance == null) {
            instance = new ServiceStateStore();
        }
        return instance;
    }

    /** Tells the listener, at once, whether data collection is on. */
    public void checkState(Context context, ServiceStateListener listener) {
        listener.onStateChanged(context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean(COLLECTION_ACTIVE, false));
    }

    public static void setBootTimestamp(Context context, long timestamp) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putLong("bootTimestamp", timestamp).apply();
    }

    public static void setElapsedSinceBoot(Context context, long elapsed) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putLong("elapsedSinceBoot", elapsed).apply();
    }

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
