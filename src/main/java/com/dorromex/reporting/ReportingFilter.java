package com.dorromex.reporting;

import com.dorromex.reporting.model.AnalyticsEvent;

/**
 * Implementations return false to drop an event before it is tracked.
 */
public interface ReportingFilter {
    /**
     * Filter the input event
     *
     * @param analyticsEvent the input analytics event
     * @return true - valid
     */
    boolean filter(AnalyticsEvent analyticsEvent);
}
