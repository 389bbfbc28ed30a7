package com.dorromex.tappoint.internal.reporting.module;

import android.content.Context;

import com.dorromex.reporting.AnalyticsTracker;
import com.dorromex.reporting.model.AnalyticsEvent;
import com.dorromex.utility.Parameter;

/**
 * Wrapper class for interacting with the Analytics Library
 */
public class AnalyticsReportingWrapper {

    private Context mContext;
    private AnalyticsTracker mAnalyticsTracker;

    /**
     * Constructs an instance of the wrapper.
     *
     * @param context The current application context.
     */
    public AnalyticsReportingWrapper(Context context) {
        Parameter.isNotNull(context, "Parameter context must not be null.");

        mContext = context;
        // The tracker singleton is captured once, and each send pairs it with the context stored
        // here.
        mAnalyticsTracker = AnalyticsTracker.getInstance();
    }

    /**
     * @see AnalyticsTracker#send(Context, AnalyticsEvent)
     */
    public void send(AnalyticsEvent analyticsEvent) {
        mAnalyticsTracker.send(mContext, analyticsEvent);
    }
}
