/*
 * Tracks app sessions for the health-check reporter from foreground and background events, keeping
 * start and end times in the "healthcheck" SharedPreferences. onAppBackground records the end
 * time. Once appName and iapStatusSet are set, onAppForeground starts a new session when the
 * timeout since the last end has passed and the previous session was closed. It then either
 * fetches the advertising id on a thread-pool task or sends a report at once. Both methods do
 * nothing when the reporter has no context or its context has been collected.
 */
package app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.melvovio.healthcheck.AdvertisingIdLoader;
import com.melvovio.healthcheck.CallbackContext;
import com.melvovio.healthcheck.DeviceIdGenerator;
import com.melvovio.healthcheck.HealthCheckReporter;

import java.lang.ref.WeakReference;

import lifecycle.AppLifecycleListener;

public class SessionTracker implements AppLifecycleListener {

    public static SessionTracker instance;

    /**
     * Created on first call and shared from then on.
     */
    public static SessionTracker getInstance() {
        if (instance == null) {
            instance = new SessionTracker();
        }
        return instance;
    }

    /** Set by the Application at start. */
    public String appName;

    /** Set once the user's purchases are known. */
    public boolean iapStatusSet;

    public SessionTracker() {
        iapStatusSet = false;
    }

    public void onAppForeground() {

        Logger.log("a2.c", "onAppInForeground");

        // Nothing happens until both appName and iapStatusSet have been set.
        if ((this.appName != null) && iapStatusSet) {

            HealthCheckReporter reporter = HealthCheckReporter.getInstance();
            WeakReference<Context> contextRef = reporter.contextRef;
            if (contextRef != null) {
                Context context = contextRef.get();
                if (context != null) {
                    SharedPreferences preferences = context.getSharedPreferences("healthcheck", 0);
                    long lastSessionEnd = preferences.getLong("lastsessionend", 0L);
                    // sessionTimeout is scaled by 1000 to milliseconds. A timeout of 30 and a last
                    // end at 1,000,000 give an expiry of 1,030,000. With no stored end (0), the
                    // expiry is just the timeout, so the first foreground normally counts as
                    // expired.
                    long sessionExpiry = reporter.sessionTimeout * 1000 + lastSessionEnd;
                    boolean expired = sessionExpiry < System.currentTimeMillis();
                    // the previous session is still open if it ended before it last started
                    boolean previousSessionClosed = !(lastSessionEnd - preferences.getLong("lastsessionstart", 0L) < 0L && lastSessionEnd != 0L);

                    if (expired && previousSessionClosed) {
                        SharedPreferences.Editor editor = context.getSharedPreferences("healthcheck", 0).edit();
                        editor.putLong("lastsessionstart", System.currentTimeMillis());
                        // apply() updates the in-memory preferences at once. Once an end time
                        // exists, a second foreground before the next background sees end < start
                        // and starts no new session.
                        editor.apply();

                        // The advertising id salts the hashed device id; it is fetched once, then
                        // each new session reports at once.
                        String id = DeviceIdGenerator.idSalt;
                        if (id == null) {
                            if (id == null) {
                                CallbackContext callback = new CallbackContext(reporter, context);
                                int state = AdvertisingIdLoader.defaultCode;
                                // The ad id is loaded on AsyncTask's shared thread pool.
                                // CallbackContext holds the reporter and context for whatever
                                // follows the load.
                                new AdvertisingIdLoader.FetchAdIdTask(context, callback)
                                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                            } else {
                                DeviceIdGenerator.buildHashedId(context);
                                if (reporter.appKey != null) {
                                    reporter.sendReport();
                                }
                            }
                        } else if (reporter.appKey != null) {
                            // When the salt is already known, a report is sent at once, and only
                            // if the reporter has an appKey.
                            reporter.sendReport();
                        }
                    }
                }
            }
        } else {
            Logger.log("a2.c", "onAppInForeground setup not complete");
        }
    }

    public void onAppBackground() {

        Logger.log("a2.c", "onAppInBackground");

        // The end time is recorded even when setup is incomplete, since this method does not check
        // appName or iapStatusSet.
        WeakReference<Context> contextRef = HealthCheckReporter.getInstance().contextRef;
        if (contextRef != null) {
            Context context = contextRef.get();
            if (context != null) {
                SharedPreferences.Editor editor = context.getSharedPreferences("healthcheck", 0).edit();
                editor.putLong("lastsessionend", System.currentTimeMillis());
                editor.apply();
            }
        }
    }

}
