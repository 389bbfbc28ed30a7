package com.dorromex.tappoint.internal.reporting.module;

import com.dorromex.reporting.model.AnalyticsEvent;

/**
 * Provides an interface for sending instances of {@link AnalyticsEvent} into an Analytics Wrapper
 * at any point during the app runtime.
 */
public interface ReportingModule {

    /**
     * Send a pre-formed instance of a {@link AnalyticsEvent} to an Analytics Wrapper.
     *
     * @param analyticsEvent A valid instance of an {@link AnalyticsEvent}.
     */
    void sendEvent(AnalyticsEvent analyticsEvent);
}
