/*
 * Holds an Analytics instance built by the factory from a config, and forwards track, flush and
 * shutdown calls to it. It converts Android locations into the analytics context's location.
 * initialise must run before the other methods, since it is the only place the instance is set.
 * Calling initialise again replaces the instance.
 */
package com.dorromex.reporting;

import android.content.Context;
import android.location.Location;

import com.dorromex.analytics.Analytics;
import com.dorromex.analytics.AnalyticsContext;
import com.dorromex.analytics.Properties;
import com.dorromex.config.ConfigManager;
import com.dorromex.reporting.util.LocationConverter;

/**
 * Analytics wrapper - wraps tracking in analytics config check
 */
public class AnalyticsWrapper {

    private final Context mContext;
    private final ConfigManager mConfigManager;
    private final AnalyticsFactory mAnalyticsFactory;
    private final LocationConverter mLocationConverter;

    private Analytics mAnalytics;

    public AnalyticsWrapper(final Context context, final ConfigManager configManager,
            final AnalyticsFactory analyticsFactory, final LocationConverter locationConverter) {
        this.mContext = context;
        this.mConfigManager = configManager;
        this.mAnalyticsFactory = analyticsFactory;
        this.mLocationConverter = locationConverter;
    }

    public void initialise(final AnalyticsConfig config) {
        mAnalytics = mAnalyticsFactory.createAnalytics(mContext, config);
    }

    public Context getContext() {
        return mContext;
    }

    public void setGlobalAnalyticsLocation(final Location location) {
        // Null is ignored, so whatever location the analytics context already holds stays in
        // place.
        if (location == null) {
            return;
        }

        final AnalyticsContext.Location analyticsLocation = mLocationConverter.convert(location);
        mAnalytics.getAnalyticsContext().putLocation(analyticsLocation);
    }

    public void track(final String name, final Properties properties) {
        // Only track when reporting is enabled
        if (mConfigManager.getReportingConfig().isReportingEnabled()) {
            // The flag is read on every call, so a change in reporting config applies to the next
            // event without re-initialising.
            mAnalytics.track(name, properties);
        }
    }

    public void shutdown() {
        mAnalytics.shutdown();
    }

    public void flush() {
        mAnalytics.flush();
    }
}
