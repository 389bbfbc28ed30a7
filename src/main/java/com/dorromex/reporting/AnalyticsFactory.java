package com.dorromex.reporting;

import android.content.Context;

import com.dorromex.analytics.Analytics;
import com.dorromex.config.ConfigManager;
import com.dorromex.config.ReportingConfig;
import com.dorromex.config.SDKConfig;
import com.dorromex.tappoint.model.ConsentStatus;
import com.dorromex.utility.Parameter;

/**
 * An simple Analytics factory that delegates all Analytics object creations to this single class.
 */
/* package */ class AnalyticsFactory {

    /**
     * The config must not be null. createAnalyticsConfig returns null when reporting is
     * incomplete, so its result has to be checked before it is passed here.
     */
    Analytics createAnalytics(Context context, AnalyticsConfig config) {
        Parameter.isNotNull(context, "Parameter context must not be null");
        Parameter.isNotNull(config, "Parameter configuration must not be null");

        // The advertising ID is attached for every consent status except OPT_OUT.
        boolean attachAdvertisingId = config.getConsentStatus() != ConsentStatus.OPT_OUT;

        return getAnalyticsBuilder(context, config.getWriteKey())
                .apiUrl(config.getReportingUrl())
                .logLevel(getLogLevel(config.isDebuggingEnabled()))
                .flushQueueSize(config.getMaxQueueSize())
                .attachAdvertisingId(attachAdvertisingId)
                .build();
    }

    /**
     * Protected getter for an {@link Analytics.Builder}.
     * @param context the context.
     * @param writeKey the write key for reporting.
     * @return an {@link Analytics.Builder}
     */
    protected Analytics.Builder getAnalyticsBuilder(Context context, String writeKey) {
        // Protected so that a subclass can supply a different builder.
        return new Analytics.Builder(context, writeKey);
    }

    /**
     * Factory method to create an {@link Analytics.LogLevel} object.
     *
     * @param isDebuggingEnabled flag if debugging is enabled
     * @return a log level object based on if debugging is enabled or not
     */
    private Analytics.LogLevel getLogLevel(boolean isDebuggingEnabled) {
        return isDebuggingEnabled ? Analytics.LogLevel.VERBOSE : Analytics.LogLevel.NONE;
    }

    /**
     * Creates an {@link AnalyticsConfig} by using the current {@link SDKConfig} and {@link ReportingConfig}
     * objects of the system.
     * @param configManager the configuration manager used to fetch all needed configuration objects.
     * @return an {@link AnalyticsConfig} object.
     */
    AnalyticsConfig createAnalyticsConfig(ConfigManager configManager) {
        Parameter.isNotNull(configManager, "Parameter configManager must not be null");

        ReportingConfig reportingConfig = configManager.getReportingConfig();
        SDKConfig sdkConfig = configManager.getSDKConfig();

        // These checks repeat the AnalyticsConfig constructor preconditions. As a result, an
        // incomplete reporting config returns null instead of throwing IllegalArgumentException.
        boolean reportingHasConfig =  (reportingConfig.getWriteKey() != null
                && !reportingConfig.getWriteKey().isEmpty()
                && reportingConfig.getReportingUrl() != null
                && !reportingConfig.getReportingUrl().isEmpty()
                && reportingConfig.getMaxQueueSize() >= 1);

        if (!reportingHasConfig) {
            // Null signals that reporting is not configured.
            return null;
        }

        return new AnalyticsConfig(
                reportingConfig.getWriteKey(),
                reportingConfig.getReportingUrl(),
                reportingConfig.getMaxQueueSize(),
                reportingConfig.isDebuggingEnabled(),
                sdkConfig.getConsentStatus()
        );
    }
}
