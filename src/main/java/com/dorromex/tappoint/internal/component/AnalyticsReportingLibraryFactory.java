/*
 * Hands out analytics reporting objects, first making sure reporting is set up: each getter asks
 * InitialisationChecker whether reporting is ready and, if not, runs the injected Initialiser with
 * the stored context. Each call then builds a new object rather than caching one.
 */
package com.dorromex.tappoint.internal.component;

import android.content.Context;

import com.dorromex.reporting.model.AnalyticsEventBuilderFactory;
import com.dorromex.tappoint.internal.reporting.module.AnalyticsReportingWrapper;
import com.dorromex.utility.Parameter;

public class AnalyticsReportingLibraryFactory {

    private Context mContext;
    private Initialiser mInitialiser;

    public AnalyticsReportingLibraryFactory(Context context, Initialiser initialiser) {
        Parameter.isNotNull(context, "Parameter context must not be null.");
        Parameter.isNotNull(initialiser, "Parameter initialiser must not be null.");
        mContext = context;
        mInitialiser = initialiser;
    }

    public AnalyticsReportingWrapper getAnalyticsWrapper() {
        if (!InitialisationChecker.isReportingInitialised()) {
            mInitialiser.initialiseReporting(mContext);
        }
        return getWrapper(mContext);
    }

    public AnalyticsEventBuilderFactory getAnalyticsEventBuilderFactory() {
        if (!InitialisationChecker.isReportingInitialised()) {
            mInitialiser.initialiseReporting(mContext);
        }
        return new AnalyticsEventBuilderFactory();
    }

    /**
     * Protected so a subclass can supply a different wrapper while keeping the initialisation
     * check in getAnalyticsWrapper.
     */
    protected AnalyticsReportingWrapper getWrapper(Context context) {
        return new AnalyticsReportingWrapper(context);
    }
}
