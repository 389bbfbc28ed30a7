// Stand-in for Firebase Analytics (firebase-analytics): no analytics server here, so events and
// user properties are written to the Android log (tag "FirebaseAnalytics") while collection is
// enabled, and dropped while it is disabled.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private boolean collectionEnabled = true;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        if (collectionEnabled) {
            Log.i(TAG, "event " + name + " " + params);
        }
    }

    public void setUserProperty(String name, String value) {
        if (collectionEnabled) {
            Log.i(TAG, "user property " + name + " = " + value);
        }
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
        Log.i(TAG, "collection enabled: " + enabled);
    }
}
