package com.dorromex.tappoint.sync;

import android.content.Context;

import com.dorromex.config.AuthDetails;
import com.dorromex.config.ConfigManager;
import com.dorromex.reporting.AnalyticsTracker;
import com.dorromex.reporting.model.AnalyticsEvent;
import com.dorromex.reporting.model.EventType;
import com.dorromex.tappoint.error.ApiError;
import com.dorromex.tappoint.internal.auth.module.AuthState;
import com.dorromex.tappoint.internal.auth.module.AuthStateListener;
import com.dorromex.tappoint.internal.auth.module.AuthStateModule;
import com.dorromex.tappoint.internal.sync.module.SyncControlModule;
import com.dorromex.tappoint.internal.sync.module.SyncResultListener;
import com.dorromex.tappoint.trigger.Trigger;
import com.dorromex.tappointauth.connect.TapPointError;
import com.dorromex.trigger.sync.model.TriggerModel;
import com.dorromex.utility.Parameter;
import com.dorromex.utility.TimeHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Standard implementation of the synchronisation manager.
 *
 */
class SyncManagerImpl implements SyncManager {

    private static final String SYNC_EVENT_NAME = "Sync";
    private static final String SYNC_SUCCESS_EVENT_PROPERTY = "sync_success";
    private static final String TRIGGERS_ADDED_EVENT_PROPERTY = "triggers_added";
    private static final String TRIGGERS_REMOVED_EVENT_PROPERTY = "triggers_removed";
    /**
     * Limit in seconds: 43200 s is 12 hours. It is compared with the stored last sync time, which
     * is also in whole epoch seconds.
     */
    private static final int SYNC_TIME_LIMIT = 43200;

    private AuthStateModule mAuthState;
    private SyncControlModule mSyncControl;
    private AnalyticsTracker mAnalyticsTracker;
    private ConfigManager mConfigManager;
    private TimeHelper mTimeHelper;
    private Context mContext;
    /**
     * Set only when a request is actually started and cleared by every outcome in Synchroniser. If
     * a path left it set, every later call would fail with SYNC_ALREADY_IN_PROGRESS.
     */
    private boolean mIsSyncInProgress;

    /**
     * Initialises a sync manager instance.
     *
     * @param authState       Provides the user's authentication state.
     * @param syncControl     Controls the synchronisation.
     * @param analyticsTracker For sending analytics events.
     * @param configManager For interacting with the configuration.
     * @param timeHelper For obtaining the time.
     * @param context Required for analytics.
     */
    SyncManagerImpl(AuthStateModule authState,
                    SyncControlModule syncControl,
                    AnalyticsTracker analyticsTracker,
                    ConfigManager configManager,
                    TimeHelper timeHelper,
                    Context context) {
        Parameter.isNotNull(authState, "Parameter authState must not be null.");
        Parameter.isNotNull(syncControl, "Parameter syncControl must not be null.");
        Parameter.isNotNull(analyticsTracker, "Parameter analyticsTracker must not be null.");
        Parameter.isNotNull(configManager, "Parameter configManager must not be null.");
        Parameter.isNotNull(timeHelper, "Parameter timeHelper must not be null.");
        Parameter.isNotNull(context, "Parameter context must not be null.");

        mAuthState = authState;
        mSyncControl = syncControl;
        mAnalyticsTracker = analyticsTracker;
        mConfigManager = configManager;
        mTimeHelper = timeHelper;
        mContext = context;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void synchronise(SyncListener listener) {
        Parameter.isNotNull(listener, "Parameter listener must not be null.");
        synchronized (this) {
            // A second call while one is running fails at once instead of queuing. The running
            // call still reports to its own listener.
            if (mIsSyncInProgress) {
                listener.onSyncFailure(ApiError.SYNC_ALREADY_IN_PROGRESS);
            } else if (isOutsideSyncTimeLimit()) {
                // Set before the auth lookup starts, so that a concurrent call sees the sync as
                // running.
                mIsSyncInProgress = true;
                mAuthState.getAuthState(new Synchroniser(mSyncControl, listener, new SyncResultInterpreter()));
            } else {
                // Inside the 12-hour window no request is sent. The caller gets success with two
                // empty lists, and the last sync time is left unchanged.
                listener.onSyncSuccess(new SyncResult(new ArrayList<Trigger>(),
                                                      new ArrayList<Trigger>()));
            }
        }
    }

    /**
     * @return whether the synchronisation is outside of the time limit
     */
    private boolean isOutsideSyncTimeLimit() {
        // Example: with a last sync at 1000, a call at 44200 syncs, but a call at 44199 returns
        // the empty result.
        int lastSyncTime = mConfigManager.getSyncConfig().getLastSyncTime();
        // Milliseconds are truncated to whole seconds to match the stored int value.
        int currentTime = (int) (mTimeHelper.getCurrentTimeStampInMillis() / 1000);
        // Outside of the limit (12 hours) if the last sync is at least that long ago or that far in the future
        return (lastSyncTime + SYNC_TIME_LIMIT) <= currentTime
                || (currentTime + SYNC_TIME_LIMIT) <= lastSyncTime;
    }

    /**
     * @param context The required context.
     * @return an {@link AnalyticsEvent.AnalyticsEventBuilder} for building {@link AnalyticsEvent}s.
     * This can be mocked/extended for testing or other development needs.
     */
    protected AnalyticsEvent.AnalyticsEventBuilder getAnalyticsEventBuilder(Context context) {
        return new AnalyticsEvent.AnalyticsEventBuilder(context);
    }

    /**
     * Class for handling obtaining the authentication state, performing the synchronisation, and interpreting
     * the sync result.
     *
     */
    class Synchroniser implements AuthStateListener, SyncResultListener {

        private SyncControlModule mSyncControl;
        private SyncListener mListener;
        private SyncResultInterpreter mSyncResultInterpreter;

        /**
         * Initialises a synchroniser instance with the services required to process synchronisation.
         *
         * @param syncControl           Handles the synchronisation.
         * @param listener              Callback to handle the failure or success from synchronisation.
         * @param syncResultInterpreter For interpreting the synchronisation result.
         */
        Synchroniser(SyncControlModule syncControl,
                     SyncListener listener,
                     SyncResultInterpreter syncResultInterpreter) {
            mSyncControl = syncControl;
            mListener = listener;
            mSyncResultInterpreter = syncResultInterpreter;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onAuthenticationStateLoaded(AuthDetails authDetails) {
            // Only NOT_AUTHENTICATED fails here, and any other state goes on to sync. The flag is
            // cleared before the callback, so the listener may call synchronise again.
            if (AuthState.NOT_AUTHENTICATED == authDetails.getAuthState()) {
                mIsSyncInProgress = false;
                mListener.onSyncFailure(ApiError.NOT_AUTHENTICATED);
            } else {
                mSyncControl.sync(this);
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onSyncSuccess(List<TriggerModel> changedTriggers) {
            // Cleared before analytics and interpretation, so an exception thrown from them cannot
            // leave the flag set.
            mIsSyncInProgress = false;
            // Sent before interpretation, so the event reports success even when a payload then
            // fails to parse and the listener gets INVALID_SERVER_RESPONSE.
            sendSyncEvent(changedTriggers);
            try {
                SyncResult result = mSyncResultInterpreter.interpretResult(changedTriggers);
                // Recorded only after interpretation succeeds. On a JSONException the time is not
                // stored, so the next call syncs again instead of waiting 12 hours.
                mConfigManager.getSyncConfigEditor()
                        .setLastSyncTime((int) (System.currentTimeMillis() / 1000)).commit();
                mListener.onSyncSuccess(result);
            } catch (JSONException e) {
                mListener.onSyncFailure(ApiError.INVALID_SERVER_RESPONSE);
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onSyncFailure(TapPointError tapPointError) {
            mIsSyncInProgress = false;
            // Null marks a failed sync in the event: only sync_success=false is sent, with no
            // counts.
            sendSyncEvent(null);
            ApiError apiError = mSyncResultInterpreter.interpretError(tapPointError);
            mListener.onSyncFailure(apiError);
        }

        /**
         * Sends the synchronisation statistics.
         *
         * @param changedTriggers Triggers are added/removed from the SDK.
         */
        private void sendSyncEvent(List<TriggerModel> changedTriggers) {
            AnalyticsEvent.AnalyticsEventBuilder eventBuilder = getAnalyticsEventBuilder(mContext);
            eventBuilder.setName(SYNC_EVENT_NAME);
            eventBuilder.setType(EventType.TELEMETRY);
            if (changedTriggers == null) {
                eventBuilder.setProperty(SYNC_SUCCESS_EVENT_PROPERTY, false);
            } else {
                eventBuilder.setProperty(SYNC_SUCCESS_EVENT_PROPERTY, true);
                // Counts cover all trigger types and match the status case-insensitively. They can
                // therefore differ from the list sizes in SyncResult, which hold only
                // ibeacon/eddystone triggers with an exact status.
                eventBuilder.setProperty(TRIGGERS_ADDED_EVENT_PROPERTY, getTriggersCountByState(changedTriggers, "live"));
                eventBuilder.setProperty(TRIGGERS_REMOVED_EVENT_PROPERTY, getTriggersCountByState(changedTriggers, "deleted"));
            }
            mAnalyticsTracker.send(mContext, eventBuilder.build());
        }

        /**
         * Get the number of triggers associated with the specified State in the list.
         *
         * @param triggers The triggers to analyse their state.
         * @param state    Which trigger state to obtain.
         *
         * @return The number of triggers with the specified state in the list.
         */
        private int getTriggersCountByState(List<TriggerModel> triggers,
                                            String state) {
            int triggersCount = 0;
            for (TriggerModel triggerModel : triggers) {
                // A null status never matches, because equalsIgnoreCase(null) returns false.
                if (state.equalsIgnoreCase(triggerModel.getStatus())) {
                    triggersCount++;
                }
            }
            return triggersCount;
        }

    }

}
