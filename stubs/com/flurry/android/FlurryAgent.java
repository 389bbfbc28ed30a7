// Stand-in for Flurry Analytics' FlurryAgent: there is no Flurry server here, so the session
// starts when the agent is built and events and session properties go to the Android log (tag
// "FlurryAgent") instead.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";
    private static volatile boolean sessionActive;

    private FlurryAgent() {
    }

    public static boolean isSessionActive() {
        return sessionActive;
    }

    public static void logEvent(String eventId) {
        Log.i(TAG, "event " + eventId);
    }

    public static void logEvent(String eventId, boolean timed) {
        Log.i(TAG, (timed ? "timed event started " : "event ") + eventId);
    }

    public static void endTimedEvent(String eventId) {
        Log.i(TAG, "timed event ended " + eventId);
    }

    public static void addSessionProperty(String name, String value) {
        Log.i(TAG, "session property " + name + " = " + value);
    }

    public static void setReportLocation(boolean reportLocation) {
        Log.i(TAG, "report location: " + reportLocation);
    }

    public static class Builder {
        private boolean logEnabled;

        public Builder withLogEnabled(boolean logEnabled) {
            this.logEnabled = logEnabled;
            return this;
        }

        /**
         * Ignored here, whereas Flurry's builder then reports uncaught exceptions to Flurry.
         */
        public Builder withCaptureUncaughtExceptions(boolean captureUncaughtExceptions) {
            return this;
        }

        /**
         * Ignored here, whereas Flurry's builder sets how much its own log prints.
         */
        public Builder withLogLevel(int logLevel) {
            return this;
        }

        public void build(Context context, String apiKey) {
            sessionActive = true;
            if (logEnabled) {
                Log.i(TAG, "session started for key " + apiKey);
            }
        }
    }
}
