package com.dorromex.tappoint.internal.reporting.module;

import com.dorromex.reporting.model.AnalyticsEvent;
import com.dorromex.tappoint.internal.component.AnalyticsReportingLibraryFactory;
import com.dorromex.utility.Parameter;

/**
 * Module implementation to allow send instances of {@link AnalyticsEvent} using an Analytics Wrapper.
 */
class AnalyticsReportingModuleImpl implements ReportingModule {

    private AnalyticsReportingWrapper mAnalyticsWrapper;

    /**
     * Constructs an instance of the module.
     *
     * @param reportingFactory A valid instance of {@link AnalyticsReportingLibraryFactory}.
     */
    public AnalyticsReportingModuleImpl(AnalyticsReportingLibraryFactory reportingFactory) {
        Parameter.isNotNull(reportingFactory, "Parameter reportingFactory must not be null.");

        // The wrapper is taken once at construction, so every event sent by this module goes
        // through the same wrapper.
        mAnalyticsWrapper = reportingFactory.getAnalyticsWrapper();
    }

    /** {@inheritDoc} */
    @Override
    public void sendEvent(AnalyticsEvent analyticsEvent) {
        // Null events are rejected here, before they reach the wrapper, which does no check of its
        // own.
        Parameter.isNotNull(analyticsEvent, "Parameter analyticsEvent must not be null.");

        mAnalyticsWrapper.send(analyticsEvent);
    }
}
