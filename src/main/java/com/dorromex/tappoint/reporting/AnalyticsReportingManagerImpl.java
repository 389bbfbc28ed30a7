/*
 * Implements the reporting API by turning each report request into an analytics event that is sent
 * only when the app is authenticated. Every report method validates its input, builds the event at
 * once through the event factory module, and hands it to the auth state module inside a Reporter
 * listener. When the auth details arrive, the Reporter sends the event through the reporting
 * module if the state is AUTHENTICATED; otherwise it logs the refusal and drops the event. The
 * external user reference is different: it is written straight to the reporting config with no
 * auth check.
 */
package com.dorromex.tappoint.reporting;

import android.util.Log;

import com.dorromex.config.AuthDetails;
import com.dorromex.config.ConfigManager;
import com.dorromex.reporting.model.AnalyticsEvent;
import com.dorromex.tappoint.internal.auth.module.AuthState;
import com.dorromex.tappoint.internal.auth.module.AuthStateListener;
import com.dorromex.tappoint.internal.auth.module.AuthStateModule;
import com.dorromex.tappoint.internal.reporting.module.ReportingModule;
import com.dorromex.tappoint.internal.reporting.module.TriggerReportingEventFactoryModule;
import com.dorromex.utility.Parameter;

import java.util.Map;

class AnalyticsReportingManagerImpl implements ReportingManager {

    private static final String TAG = AnalyticsReportingManagerImpl.class.getSimpleName();

    private AuthStateModule mAuthStateModule;
    private TriggerReportingEventFactoryModule mTriggerEventBuilderModule;
    private ReportingModule mReportingModule;
    private ConfigManager mConfigManager;

    /**
     * Constructor allowing injection of internal modules / dependencies.
     *
     * @param authStateModule           A module for managing the authentication state of the user.
     * @param triggerEventBuilderModule A module for constructing trigger events from string data.
     * @param reportingModule           A module for sending events to the reporting servers.
     * @param configManager             The config manager.
     */
    AnalyticsReportingManagerImpl(AuthStateModule authStateModule,
                                  TriggerReportingEventFactoryModule triggerEventBuilderModule,
                                  ReportingModule reportingModule,
                                  ConfigManager configManager) {

        Parameter.isNotNull(authStateModule, "Parameter authStateModule must not be null.");
        Parameter.isNotNull(triggerEventBuilderModule, "Parameter triggerEventBuilderModule must not be null.");
        Parameter.isNotNull(reportingModule, "Parameter reportingModule must not be null.");
        Parameter.isNotNull(configManager, "Parameter configManager must not be null.");

        mAuthStateModule = authStateModule;
        mTriggerEventBuilderModule = triggerEventBuilderModule;
        mReportingModule = reportingModule;
        mConfigManager = configManager;
    }

    @Override
    public void reportTriggerEvent(TriggerEventType triggerEventType, String eventTriggerId) {
        // Delegates with a null trigger id, so both overloads share the same validation and send
        // path.
        reportTriggerEvent(triggerEventType, eventTriggerId, null);
    }

    @Override
    public void reportTriggerEvent(TriggerEventType triggerEventType,
                                   String eventTriggerId,
                                   String triggerId) {

        // Only the event type and the event trigger id are validated; triggerId may be null.
        Parameter.isNotNull(triggerEventType, "Parameter triggerEventType must not be null.");
        Parameter.isNotNullOrEmpty(eventTriggerId, "Parameter triggerId must not be null or empty.");
        // The event is built now, before the auth state is known, and the Reporter holds it until
        // getAuthState reports back.
        mAuthStateModule.getAuthState(
                new Reporter(
                        mReportingModule,
                        mTriggerEventBuilderModule.buildUserEvent(
                                triggerEventType,
                                eventTriggerId,
                                triggerId)));
    }

    @Override
    public void reportUserEvent(String eventName, Map<String, String> eventData) {
        Parameter.isNotNullOrEmpty(eventName, "Parameter eventName must not be null or empty.");
        // Both the event name and the data map are required. The map's entries are passed to the
        // event factory as they are.
        Parameter.isNotNull(eventData, "Parameter eventData must not be null.");
        mAuthStateModule.getAuthState(
                new Reporter(
                        mReportingModule,
                        mTriggerEventBuilderModule.buildUserEventWithStrings(eventName, eventData)));
    }

    @Override
    public void setExternalUserReference(String externalUserReference) {
        // An empty string is stored as null, which clears any existing reference. For example, ""
        // clears it, while "user-42" is stored unchanged. The change takes effect only on commit.
        String overrideUserReference = (externalUserReference.isEmpty()) ? null : externalUserReference;
        mConfigManager.getReportingConfigEditor()
            .setExternalUserReference(overrideUserReference)
            .commit();
    }

    /**
     * An auth state listener that carries one prebuilt event. Each report call creates its own
     * Reporter, so separate events never share state.
     */
    static class Reporter implements AuthStateListener {

        private ReportingModule mReportingModule;
        private AnalyticsEvent mAnalyticsEvent;

        Reporter(ReportingModule reportingModule, AnalyticsEvent analyticsEvent) {
            mReportingModule = reportingModule;
            mAnalyticsEvent = analyticsEvent;
        }

        @Override
        public void onAuthenticationStateLoaded(AuthDetails authDetails) {
            if (AuthState.AUTHENTICATED == authDetails.getAuthState()) {
                // A null event from the factory module is skipped silently, without the log line
                // used for the unauthenticated case.
                if (mAnalyticsEvent != null) {
                    mReportingModule.sendEvent(mAnalyticsEvent);
                }
            } else {
                Log.d(TAG, "Couldn't send trigger reporting event as application is not authenticated.");
            }
        }
    }
}
