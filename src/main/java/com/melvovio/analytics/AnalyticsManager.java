/*
 * Gates analytics calls behind two flags: a user opt-in saved in preferences and an in-memory
 * pause. Allowed events go to Firebase, through the FirebaseAnalytics object kept on the shared
 * FirebaseHandler, and to Flurry. initFirebase and initFlurry reload the opt-in, configure their
 * library and set the initialised flag that each send method checks together with
 * canSendAnalytics. optUserIn and optUserOut save the new choice, then rerun Firebase setup and,
 * when a Flurry key is known, Flurry setup. Debug tracing is a static switch turned on by
 * enableDebug.
 */
package com.melvovio.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;

import handlers.FirebaseHandler;

import java.util.Map;

/**
 * Handles Analytics reporting in apps.  Default implemetation uses Firebase and Flurry
 */
public class AnalyticsManager {
    /**
     * Static, so enableDebug on any instance turns on the Log.d traces for all of them; it only
     * adds logging and never changes what is sent.
     */
    public static boolean debugLogging;
    /**
     * Created lazily by getInstance; HealthCheckReporter tests it for null to decide whether to
     * log its outcome events.
     */
    public static AnalyticsManager instance;
    /**
     * Runtime-only: unlike optedIn it is not saved, so a new process starts unpaused.
     */
    public boolean paused = false;
    /**
     * Overwritten by loadOptIn, where a missing entry also reads as true, so a user counts as
     * opted in until an opt-out is saved.
     */
    public boolean optedIn = true;
    /**
     * Kept so optUserIn and optUserOut can rerun Flurry setup; while it is empty those calls skip
     * Flurry.
     */
    public String flurryKey = "";
    /**
     * These two flags are set to true by the matching init method even when collection was
     * disabled, so they mean "configured", not "sending"; this class never resets them.
     */
    public boolean firebaseInitialised = false;
    public boolean flurryInitialised = false;

    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static AnalyticsManager getInstance() {
        if (instance == null) {
            instance = new AnalyticsManager();
        }

        return instance;
    }

    /**
     * Both conditions must hold: optedIn=true with paused=true gives false, so pausing blocks
     * sends without touching the saved choice.
     */
    public final boolean canSendAnalytics() {
        return (optedIn && !paused);
    }

    /**
     * apply() writes to disk asynchronously, but the field is set at once, so canSendAnalytics
     * reflects the new choice straight away.
     */
    public final void saveOptIn(Context context, boolean optIn) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Analytics", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("UserOptedIn", optIn);
        editor.apply();

        optedIn = optIn;
    }

    /**
     * Reads "UserOptedIn" from the private "Analytics" preferences and defaults to true when
     * nothing was saved.
     */
    public final void loadOptIn(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Analytics", Context.MODE_PRIVATE);

        optedIn = sharedPreferences.getBoolean("UserOptedIn", true);
    }

    public void enableDebug() {
        debugLogging = true;
    }

    /**
     * Closes a timed event started by logTimedEventToFlurry; the call is dropped when Flurry is
     * not initialised or sending is blocked.
     */
    public void endFlurryTimedEvent(String event) {
        if (flurryInitialised && canSendAnalytics()) {
            FlurryAgent.endTimedEvent(event);
        }
    }

    /**
     * Reloads the opt-in first, so the collection switch below matches the stored choice. It then
     * stores the FirebaseAnalytics instance on FirebaseHandler, where every Firebase send reads
     * it.
     */
    public void initFirebase(Context context) {
        loadOptIn(context);

        FirebaseHandler firebaseHandler = FirebaseHandler.getInstance();
        firebaseHandler.firebaseAnalytics = FirebaseAnalytics.getInstance(context);

        // The switch is also set inside Firebase, so an opt-out that reruns this method disables
        // collection in the library, not only in this class's checks.
        if (canSendAnalytics()) {
            Log.d("com.melvovio.analytics.AnalyticsManager", "initFirebase canSendAnalytics? true");
            FirebaseHandler.getInstance().firebaseAnalytics.setAnalyticsCollectionEnabled(true);
        } else {
            Log.d("com.melvovio.analytics.AnalyticsManager", "initFirebase canSendAnalytics? false");
            FirebaseHandler.getInstance().firebaseAnalytics.setAnalyticsCollectionEnabled(false);
        }

        firebaseInitialised = true;
    }

    /**
     * Only when sending is allowed and no session is active does this build the agent and add the
     * sessionMap entries as session properties. The initialised flag is set in every case, so a
     * call made while opted out or paused still marks Flurry ready.
     */
    public void initFlurry(Context context, String key, Map<String, String> sessionMap) {
        this.flurryKey = key;
        loadOptIn(context);

        if (key.equals("FLURRY_DEBUG_API_KEY")) {
            Log.w("com.melvovio.analytics.AnalyticsManager", "Flurry Key is set to debug version. You must call setFlurryProductionKey() in production envinroment before init");
        }

        if (canSendAnalytics()) {
            Log.d("com.melvovio.analytics.AnalyticsManager", "initFlurry canSendAnalytics? true");

            Log.v("FlurryHandler", "initFlurry");
            // Skipping an active session stops opt-in reruns from rebuilding the agent, so session
            // properties are added only on the first build.
            if (!FlurryAgent.isSessionActive()) {
                Log.v("FlurryHandler", "initFlurry session is inactive, start up");
                // Uncaught-exception capture stays off, so crashes are not sent through Flurry.
                FlurryAgent.Builder builder = new FlurryAgent.Builder().withLogEnabled(false)
                        .withCaptureUncaughtExceptions(false);
                // Verbose logging when running with the debug key
                if ("FLURRY_DEBUG_API_KEY".equals(key)) {
                    builder.withLogEnabled(true);
                    builder.withLogLevel(2);
                }
                builder.build(context, key);

                // Null when called from optUserIn or optUserOut, so those reruns add no
                // properties.
                if (sessionMap != null) {
                    for (String property : sessionMap.keySet()) {
                        Log.v("FlurryHandler", "initFlurry addSessionProperty [" + property + "] [" + sessionMap.get(property) + "]");
                        FlurryAgent.addSessionProperty(property, sessionMap.get(property));
                    }
                }

                FlurryAgent.setReportLocation(false);
            } else {
                Log.v("FlurryHandler", "initFlurry session is already active, skip");
            }
        }

        flurryInitialised = true;
    }

    /**
     * Rereads preferences, so it also refreshes the optedIn field as a side effect.
     */
    public boolean isAnalyticsOptedIn(Context context) {
        loadOptIn(context);

        return optedIn;
    }

    public boolean isFirebaseInitialised() {
        return firebaseInitialised;
    }

    public boolean isFlurryInitialised() {
        return flurryInitialised;
    }

    /**
     * True when either library has been initialised; it cannot tell which one.
     */
    @Deprecated
    public boolean isInitialised() {
        return firebaseInitialised || flurryInitialised;
    }

    /**
     * Sends the event with an empty Bundle; the debug trace below is written whether or not the
     * event was sent.
     */
    public void logEventToFirebase(String event) {
        if (firebaseInitialised && canSendAnalytics()) {
            FirebaseAnalytics firebaseAnalytics = FirebaseHandler.getInstance().firebaseAnalytics;
            if (firebaseAnalytics != null) {
                Bundle bundle = new Bundle();
                firebaseAnalytics.logEvent(event, bundle);
            }
        }

        if (debugLogging) {
            Log.d("com.melvovio.analytics.AnalyticsManager", "Analytics: Event[" + event + "]");
        }
    }

    public void logEventToFlurry(String event) {
        if (flurryInitialised && canSendAnalytics()) {
            FlurryAgent.logEvent(event);
        }
    }

    /**
     * Builds Firebase's screen_view event by hand, with the activity's class name as screen_class.
     * A null activity skips the send but still reaches the trace, which prints class[null].
     */
    public void logFirebaseScreenName(Activity activity, String screenName) {
        if (firebaseInitialised && canSendAnalytics()) {
            FirebaseHandler firebaseHandler = FirebaseHandler.getInstance();
            if (firebaseHandler.firebaseAnalytics != null && activity != null) {
                Bundle bundle = new Bundle();
                bundle.putString("screen_name", screenName);
                bundle.putString("screen_class", activity.getClass().getName());
                firebaseHandler.firebaseAnalytics.logEvent("screen_view", bundle);
            }
        }

        if (debugLogging) {
            Log.d("com.melvovio.analytics.AnalyticsManager", "Analytics: Screen Name[" + screenName + "] class[" + (activity != null ? activity.getClass().getName() : null) + "]");
        }
    }

    /**
     * Same as the Activity overload, with the fragment's class name as screen_class.
     */
    public void logFirebaseScreenName(Fragment fragmentPage, String screenName) {
        if (firebaseInitialised && canSendAnalytics()) {
            FirebaseHandler firebaseHandler = FirebaseHandler.getInstance();
            if (firebaseHandler.firebaseAnalytics != null && fragmentPage != null) {
                Bundle bundle = new Bundle();
                bundle.putString("screen_name", screenName);
                bundle.putString("screen_class", fragmentPage.getClass().getName());
                firebaseHandler.firebaseAnalytics.logEvent("screen_view", bundle);
            }
        }

        if (debugLogging) {
            Log.d("com.melvovio.analytics.AnalyticsManager", "Analytics: Screen Name[" + screenName + "] class[" + (fragmentPage != null ? fragmentPage.getClass().getName() : null) + "]");
        }
    }

    /**
     * Passing true starts a Flurry timed event, which endFlurryTimedEvent ends by the same name.
     */
    public void logTimedEventToFlurry(String event) {
        if (flurryInitialised && canSendAnalytics()) {
            FlurryAgent.logEvent(event, true);
        }
    }

    /**
     * Saving first matters: each init calls loadOptIn, and apply() updates the preferences'
     * in-memory copy at once, so the reload sees the new value.
     */
    public void optUserIn(Context context) {
        saveOptIn(context, true);

        if (flurryKey != null && flurryKey.length() > 0) {
            initFlurry(context, this.flurryKey, null);
        }

        initFirebase(context);
    }

    /**
     * Same sequence with false: Firebase collection is switched off, while the Flurry rerun starts
     * no session and leaves any active one running.
     */
    public void optUserOut(Context context) {
        saveOptIn(context, false);

        if (flurryKey != null && flurryKey.length() > 0) {
            initFlurry(context, this.flurryKey, null);
        }

        initFirebase(context);
    }

    /**
     * Only the in-memory flag changes; Firebase's own collection setting is left as it is.
     */
    public void pauseAnalytics() {
        paused = true;
    }

    public void resumeAnalytics() {
        paused = false;
    }

    /**
     * Only stores the key, which optUserIn and optUserOut pass to initFlurry; initFlurry itself
     * overwrites it with its own argument.
     */
    @Deprecated
    public void setFlurryProductionKey(String key) {
        this.flurryKey = key;
    }

    /**
     * Each property that is sent is also written to Log.d, whatever debugLogging is.
     */
    public void updateFirebaseUserProperty(String property, String value) {
        if (firebaseInitialised && canSendAnalytics()) {
            FirebaseAnalytics firebaseAnalytics = FirebaseHandler.getInstance().firebaseAnalytics;
            if (firebaseAnalytics != null) {
                firebaseAnalytics.setUserProperty(property, value);
                Log.d("Analytics", "firebaseAnalytics.setUserProperty(" + property + "," + value + ")");
            }
        }
    }

    /**
     * The trace calls params.toString(), so a null params with debugLogging on throws
     * NullPointerException.
     */
    public void logEventToFirebase(String event, Bundle params) {
        if (firebaseInitialised && canSendAnalytics()) {
            FirebaseAnalytics firebaseAnalytics = FirebaseHandler.getInstance().firebaseAnalytics;
            if (firebaseAnalytics != null) {
                firebaseAnalytics.logEvent(event, params);
            }
        }

        if (debugLogging) {
            Log.d("com.melvovio.analytics.AnalyticsManager", "Analytics: Event[" + event + "] Param[" + params.toString() + "]");
        }
    }

    /**
     * Wraps one string parameter in a new Bundle, built only when the send is allowed.
     */
    public void logEventToFirebase(String event, String param, String value) {
        if (firebaseInitialised && canSendAnalytics()) {
            Bundle bundle = new Bundle();
            bundle.putString(param, value);
            FirebaseAnalytics firebaseAnalytics = FirebaseHandler.getInstance().firebaseAnalytics;
            if (firebaseAnalytics != null) {
                firebaseAnalytics.logEvent(event, bundle);
            }
        }

        if (debugLogging) {
            Log.d("com.melvovio.analytics.AnalyticsManager", "Analytics: Event[" + event + "] Param[" + param + "," + value + "]");
        }
    }

    /**
     * Boolean form of the string overload, stored with putBoolean.
     */
    public void logEventToFirebase(String event, String param, boolean value) {
        if (firebaseInitialised && canSendAnalytics()) {
            Bundle bundle = new Bundle();
            bundle.putBoolean(param, value);
            FirebaseAnalytics firebaseAnalytics = FirebaseHandler.getInstance().firebaseAnalytics;
            if (firebaseAnalytics != null) {
                firebaseAnalytics.logEvent(event, bundle);
            }
        }

        if (debugLogging) {
            Log.d("com.melvovio.analytics.AnalyticsManager", "Analytics: Event[" + event + "] Param[" + param + "," + value + "]");
        }
    }

}
