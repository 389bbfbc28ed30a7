package analytics;

import android.app.Activity;

import lifecycle.AppLifecycleListener;

/**
 * The same static analytics calls as AnalyticsTracker, under the name the ads code and HomeActivity
 * use, plus the app's session listener.
 */
public final class Analytics extends AnalyticsTracker {

    /** The listener told about app sessions (the SessionTracker), set by the Application. */
    public static AppLifecycleListener trafficListener;

    private Analytics() {
    }

    public static void updatePermissionProperties(Activity activity) {
        trackLocationPermission(activity);
    }
}
