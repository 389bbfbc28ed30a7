/*
 * Accepts every event except location events while consent is opted out. Null events are rejected.
 * The consent status is read from the config given at construction each time an event is filtered.
 */
package com.dorromex.reporting;

import com.dorromex.reporting.model.AnalyticsEvent;
import com.dorromex.reporting.model.EventType;
import com.dorromex.tappoint.model.ConsentStatus;
import com.dorromex.utility.Parameter;

/**
 * AnalyticsEvent filter for consent
 */
public class ConsentFilter implements ReportingFilter {

    private AnalyticsConfig mAnalyticsConfig;

    ConsentFilter(AnalyticsConfig analyticsConfig) {
        Parameter.isNotNull(analyticsConfig, "Parameter analyticsConfig must not be null.");
        this.mAnalyticsConfig = analyticsConfig;
    }

    @Override
    public boolean filter(final AnalyticsEvent analyticsEvent) {
        if (analyticsEvent == null) {
            return false;
        }

        final EventType eventType = analyticsEvent.getEventType();
        final ConsentStatus consentStatus = mAnalyticsConfig.getConsentStatus();

        // A LOCATION event under OPT_OUT yields false; any other type, or any other consent
        // status, yields true.
        return !(eventType == EventType.LOCATION && consentStatus == ConsentStatus.OPT_OUT);
    }
}
