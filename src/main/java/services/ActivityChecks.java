package services;

import android.app.Activity;

/**
 * Whether an activity can still show a map: it exists and is neither finishing nor destroyed.
 */
public final class ActivityChecks {

    private ActivityChecks() {
    }

    public static boolean isActivityValid(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isAvailable(Activity activity) {
        return isActivityValid(activity);
    }

    public static boolean isMapSupported(Activity activity) {
        return isAvailable(activity);
    }
}
