/*
 * Queues a user consent status in SharedPreferences and posts it to the server's consent endpoint,
 * retrying after failures. send stores the status under QUEUED_CONSENT_STATUS and calls
 * sendRequest, which runs the HTTP post on the injected executor. On success, updateConsent runs
 * on the Handler's thread, saves the status through SharedPrefsEditor and clears the queue entry
 * if it still matches. On failure, a retry is scheduled on the same Handler while that status is
 * still queued, and sendQueuedConsentStatus resends whatever is stored.
 */
package com.dorromex.config.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.dorromex.config.ConfigManager;
import com.dorromex.config.SDKConfig;
import com.dorromex.reporting.logger.Logger;
import com.dorromex.tappoint.model.ConsentStatus;
import com.dorromex.tappointauth.connect.HttpRequester;
import com.dorromex.tappointauth.connect.HttpRequesterException;
import com.dorromex.tappointauth.connect.RequesterWrapper;
import com.dorromex.tappointauth.connect.UrlConnectionFactory;

import java.util.Locale;
import java.util.concurrent.Executor;

import org.json.JSONObject;

/**
 * Manages signalling and sending the status of user consent.
 */
public class ConsentManagerImpl implements ConsentManager {

    private static final String TAG = ConsentManagerImpl.class.getSimpleName();

    private static final String CONSENT_URI = "data-protection/consent";
    /**
     * Delay passed to Handler.postDelayed, which takes milliseconds: 320000 ms is 320 seconds,
     * about five and a third minutes between attempts.
     */
    private static final long TIME_BETWEEN_ATTEMPTS = 320000l;

    RequesterWrapper mRequesterWrapper;

    private final Executor mConsentExecutor;
    private Context mContext;
    private ConfigManager mConfigManager;
    private ConsentRequestBuilder mConsentRequestBuilder;
    private SharedPrefsEditor mSharedPrefsEditor;
    private SharedPreferences mSharedPreferences;

    /**
     * The no-argument Handler binds to the Looper of the thread constructing this object, so
     * success handling and retries run on that thread, not on the executor.
     */
    private final Handler CURRENT_THREAD = getCurrentThread();
    private Runnable retryTask;

    ConsentManagerImpl(final Executor consentExecutor, final SharedPreferences sharedPreferences,
                       final SharedPrefsEditor sharedPrefsEditor,
                       final ConfigManager configManager, final Context context) {
        mConsentExecutor = consentExecutor;
        mContext = context;
        mConfigManager = configManager;
        mSharedPrefsEditor = sharedPrefsEditor;
        mSharedPreferences = sharedPreferences;
        // These two calls come after the field assignments because both factory methods read
        // mConfigManager and mContext.
        mConsentRequestBuilder = getConsentRequestBuilder(mContext);
        mRequesterWrapper = getRequesterWrapper();
    }

    @Override
    public ConsentStatus getQueuedConsentStatus() {
        final String consentStatusKey = mSharedPreferences.getString("QUEUED_CONSENT_STATUS",
                null);
        // The stored value is an enum name written by saveQueuedConsent and turned back into the
        // enum with valueOf; no stored value means nothing is queued.
        return consentStatusKey != null ? ConsentStatus.valueOf(consentStatusKey) : null;
    }

    @Override
    public void sendQueuedConsentStatus() {
        final ConsentStatus consentStatus = getQueuedConsentStatus();
        if (consentStatus == null) {
            return;
        }
        sendRequest(consentStatus);
    }

    @Override
    public synchronized void send(final ConsentStatus status) {
        saveQueuedConsent(status);
        sendRequest(status);
    }

    /**
     * Any pending retry is cancelled first, so only the latest request can reschedule itself. When
     * the app is not authenticated, nothing is posted and no retry is scheduled, but the queued
     * status stays stored for a later sendQueuedConsentStatus call.
     */
    private void sendRequest(final ConsentStatus status) {
        cancelRetryTask();
        if (!mConfigManager.isAuthenticated()) {
            Logger.logConsentCall("Sending consent status interrupted: App is not authenticated");
            return;
        }
        mConsentExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mRequesterWrapper.post(getUri(), createRequest(status));
                    CURRENT_THREAD.post(new Runnable() {
                        @Override
                        public void run() {
                            updateConsent(status);
                        }
                    });
                } catch (HttpRequesterException e) {
                    Logger.logConsentCall("Error when sending consent status: " + status, true);
                    Log.e(TAG, "There was an error while sending the consent status", e);
                    // Each failure of the still-queued status schedules another attempt, so
                    // retries continue until one succeeds or a new send replaces them.
                    synchronized (ConsentManagerImpl.this) {
                        // The identity check works because ConsentStatus values are enum
                        // constants: if send queued a newer status in the meantime, the stale one
                        // is not retried.
                        if (status == getQueuedConsentStatus()) {
                            retryTask = createRetryTask(status);
                            CURRENT_THREAD.postDelayed(retryTask, TIME_BETWEEN_ATTEMPTS);
                        }
                    }
                }
            }
        });
    }

    private synchronized void cancelRetryTask() {
        if (retryTask != null) {
            CURRENT_THREAD.removeCallbacks(retryTask);
        }
    }

    private JSONObject createRequest(final ConsentStatus status) {
        return mConsentRequestBuilder.build(status);
    }

    /**
     * Runs on the Handler's thread after a successful post; the queue entry is removed only if it
     * still holds the sent status, so a newer status queued during the request stays queued.
     */
    private synchronized void updateConsent(final ConsentStatus status) {
        // Update stored consent and clear the queued status if it is the one sent
        mSharedPrefsEditor.setConsentStatus(status).commit();
        if (status == getQueuedConsentStatus()) {
            mSharedPreferences.edit().remove("QUEUED_CONSENT_STATUS").apply();
        }
        Logger.logConsentCall("Consent status: " + status + " has been properly set and sent to the server", true);
    }

    private void saveQueuedConsent(final ConsentStatus status) {
        // Save the consent that will be sent to the server later
        mSharedPreferences.edit().putString("QUEUED_CONSENT_STATUS", status.name()).apply();
    }

    /**
     * The field initializer and the constructor call these overridable hooks, so an override runs
     * before the subclass's own fields are set.
     */
    protected Handler getCurrentThread() {
        return new Handler();
    }

    protected ConsentRequestBuilder getConsentRequestBuilder(Context context) {
        return new ConsentRequestBuilder(mConfigManager, context);
    }

    protected Runnable createRetryTask(final ConsentStatus status) {
        return new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Failed to send consent status, try again.");
                sendRequest(status);
            }
        };
    }

    protected RequesterWrapper getRequesterWrapper() {
        final HttpRequester requester = new HttpRequester(new UrlConnectionFactory(), mContext);
        return new RequesterWrapper(requester, mConfigManager);
    }

    /**
     * Joins the configured server URL and CONSENT_URI with a single slash; Locale.UK makes the
     * formatting independent of the device locale.
     */
    private String getUri() {
        final SDKConfig config = mConfigManager.getSDKConfig();
        return String.format(Locale.UK, "%s/%s",
                config.getServerUrl(), CONSENT_URI);
    }
}
