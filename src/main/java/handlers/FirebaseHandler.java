package handlers;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Holds the process's FirebaseAnalytics once AnalyticsManager.initFirebase has set it.
 */
public class FirebaseHandler {

    private static FirebaseHandler instance;

    public FirebaseAnalytics firebaseAnalytics;

    public static synchronized FirebaseHandler getInstance() {
        if (instance == null) {
            instance = new FirebaseHandler();
        }
        return instance;
    }
}
