package analytics;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.melvovio.analytics.AnalyticsManager;

import java.util.Map;

/**
 * The app's static analytics calls: each one hands on to com.melvovio.analytics.AnalyticsManager,
 * which sends to Firebase and Flurry while the user is opted in. Screens log under the names they
 * call; the variants with the same shape do the same thing.
 */
public class AnalyticsTracker {

    /** Read by the Application at start; nothing else depends on it. */
    public static int mode = 0;

    static AnalyticsManager manager() {
        return AnalyticsManager.getInstance();
    }

    public static void logEvent(String event) {
        manager().logEventToFirebase(event);
    }

    public static void logEvent(String event, Bundle params) {
        manager().logEventToFirebase(event, params);
    }

    /** The map's values are sent as strings. */
    public static void logEvent(String event, Map<String, ?> params) {
        manager().logEventToFirebase(event, toBundle(params));
    }

    public static void logEvent(String event, String param, String value) {
        manager().logEventToFirebase(event, param, value);
    }

    public static void logEventWithParams(String event, Map<String, ?> params) {
        logEvent(event, params);
    }

    public static void logBundleEvent(String event, Bundle params) {
        logEvent(event, params);
    }

    public static void logFirebaseEvent(String event, Bundle params) {
        logEvent(event, params);
    }

    /**
     * Sets up sending for code that can run with no screen started (a receiver): Firebase is
     * initialised here unless the Application already did it.
     */
    public static void init(Context context) {
        if (!manager().isFirebaseInitialised()) {
            manager().initFirebase(context.getApplicationContext());
        }
    }

    public static void trackEvent(String event) {
        logEvent(event);
    }

    public static void track(String event) {
        logEvent(event);
    }

    public static void track(String event, Bundle params) {
        logEvent(event, params);
    }

    public static void track(String event, String param, String value) {
        logEvent(event, param, value);
    }

    /** A key event goes to Flurry as well as Firebase. */
    public static void logKeyEvent(String event) {
        manager().logEventToFirebase(event);
        manager().logEventToFlurry(event);
    }

    public static void trackScreen(Fragment fragment, String screenName) {
        manager().logFirebaseScreenName(fragment, screenName);
    }

    public static void logScreen(Fragment fragment, String screenName) {
        trackScreen(fragment, screenName);
    }

    public static void setScreen(Fragment fragment, String screenName) {
        trackScreen(fragment, screenName);
    }

    public static void setCurrentScreen(Fragment fragment, String screenName) {
        trackScreen(fragment, screenName);
    }

    /** A screen with no Activity or Fragment at hand: a screen_view event with its name. */
    public static void logScreenView(String screenName) {
        manager().logEventToFirebase("screen_view", "screen_name", screenName);
    }

    public static void logScreenName(String screenName) {
        logScreenView(screenName);
    }

    /** A timed screen is a timed Flurry event that endScreen closes. */
    public static void startScreen(String screenName, boolean timed) {
        if (timed) {
            manager().logTimedEventToFlurry(screenName);
        } else {
            manager().logEventToFlurry(screenName);
        }
    }

    public static void endScreen(String screenName) {
        manager().endFlurryTimedEvent(screenName);
    }

    /** Sets the user property Location_Permission to granted or denied. */
    public static void trackLocationPermission(Activity activity) {
        if (activity == null) {
            return;
        }
        boolean granted = ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        manager().updateFirebaseUserProperty("Location_Permission", granted ? "granted" : "denied");
    }

    public static void trackPermissionState(Activity activity) {
        trackLocationPermission(activity);
    }

    public static void recordOnboardingComplete(Activity activity) {
        logEvent("Onboarding_Complete");
    }

    /** The user agreed to analytics: saves the opt-in and turns collection on. */
    public static void enableCollection(Context context) {
        manager().optUserIn(context);
    }

    public static void optIn(Activity activity) {
        enableCollection(activity);
    }

    static Bundle toBundle(Map<String, ?> params) {
        Bundle bundle = new Bundle();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue() == null ? null : String.valueOf(entry.getValue()));
            }
        }
        return bundle;
    }
}
