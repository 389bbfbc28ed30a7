package com.dorromex.reporting.queryhelper;

import android.content.Context;

import com.dorromex.reporting.queryhelper.interfaces.IAnalyticsSettingsQueryHelper;
import com.dorromex.utility.Parameter;

/** This class is used to create a {@link IAnalyticsSettingsQueryHelper} instance. */
public class AnalyticsSettingsFactory {

    /* Private members */
    private AnalyticsSettingsQueryHelper mAnalyticsSettingsQueryHelper;

    /**
     * Create an {@link IAnalyticsSettingsQueryHelper} instance.
     *
     * @param context The Android context
     * @return a {@link IAnalyticsSettingsQueryHelper}
     */
    public IAnalyticsSettingsQueryHelper getAnalyticsSettingsQueryHelper(Context context) {
        Parameter.isNotNull(context, "Parameter context must not be null.");

        // The helper is created on the first call and reused afterwards, so a different context
        // passed on a later call is ignored.
        if(mAnalyticsSettingsQueryHelper == null) {
            mAnalyticsSettingsQueryHelper = new AnalyticsSettingsQueryHelper(context);
        }
        return mAnalyticsSettingsQueryHelper;
    }
}
