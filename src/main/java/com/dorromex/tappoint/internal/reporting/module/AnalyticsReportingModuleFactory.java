package com.dorromex.tappoint.internal.reporting.module;

import android.content.Context;

import com.dorromex.tappoint.internal.component.AnalyticsReportingLibraryFactory;
import com.dorromex.tappoint.internal.component.Initialiser;
import com.dorromex.utility.Parameter;

/**
 * Factory to construct instances of the analytics reporting module.
 */
public class AnalyticsReportingModuleFactory {

    private AnalyticsReportingLibraryFactory mReportingLibraryFactory;
    private Context mContext;
    private Initialiser mInitialiser;

    /**
     * Constructs an instance of the factory.
     *
     * @param reportingLibraryFactory A valid {@link AnalyticsReportingLibraryFactory}.
     * @param context The current application context.
     * @param initialisationModule The initialiser used to initialise the components.
     */
    public AnalyticsReportingModuleFactory(AnalyticsReportingLibraryFactory reportingLibraryFactory, Context context, Initialiser initialisationModule) {
        Parameter.isNotNull(reportingLibraryFactory, "Parameter reportingLibraryFactory must not be null.");
        Parameter.isNotNull(context, "Parameter context must not be null.");
        Parameter.isNotNull(initialisationModule, "Parameter initialiser must not be null.");

        mReportingLibraryFactory = reportingLibraryFactory;
        // The context is kept only for the event factory module; the reporting module does not use
        // it.
        mContext = context;
        mInitialiser = initialisationModule;
    }

    /**
     * Provides an implementation of the {@link ReportingModule} interface to allow an analytics
     * event instance to be sent to the {@link AnalyticsReportingWrapper}.
     *
     * @return A valid instance of {@link ReportingModule}.
     */
    public ReportingModule getReportingModule() {
        // A new module is created on every call, and each one fetches its wrapper from the library
        // factory when constructed.
        return new AnalyticsReportingModuleImpl(mReportingLibraryFactory);
    }

    /**
     * Provides an implementation of the {@link TriggerReportingEventFactoryModule} interface to
     * allow for the build of {@link com.dorromex.reporting.model.AnalyticsEvent} instances.
     *
     * @return An implementation of the {@link TriggerReportingEventFactoryModule} interface.
     */
    public TriggerReportingEventFactoryModule getTriggerReportingEventBuilderModule() {
        // The event builder factory is fetched anew on every call. The initialiser is passed on so
        // that building an event can start reporting on demand.
        return new TriggerReportingEventFactoryModuleImpl(
                mContext,
                mInitialiser,
                mReportingLibraryFactory.getAnalyticsEventBuilderFactory()
        );
    }
}
