package com.dorromex.reporting;

import com.dorromex.tappoint.model.ConsentStatus;
import com.dorromex.utility.Parameter;

/**
 * An AnalyticsConfiguration is a configuration object used to create a proper {@link com.dorromex.analytics.Analytics}
 * instance.
 */
public class AnalyticsConfig {
    /**
     * Immutable. Every field is final and checked in the constructor.
     */
    private final boolean mIsDebuggingEnabled;
    private final String mWriteKey;
    private final String mReportingUrl;
    private final int mMaxQueueSize;
    private final ConsentStatus mConsentStatus;

    /**
     * Constructor.
     *
     * @param writeKey the key used to identify reported events
     * @param reportingUrl the URL where events are reported to
     * @param maxQueueSize the maximum size of the internal event queue before flushing it
     * @param isDebuggingEnabled <tt>true</tt> if reporting should be verbose and contain more debugging
     *                           information, <tt>false</tt> otherwise
     * @param consentStatus the consent status of the user
     */
    public AnalyticsConfig(String writeKey, String reportingUrl, int maxQueueSize, boolean isDebuggingEnabled,
                           ConsentStatus consentStatus) {
        // The URL is checked before the write key, so when both are invalid the URL message is the
        // one raised.
        Parameter.isNotNullOrEmpty(reportingUrl, "Parameter reportingUrl must not be null or empty.");
        Parameter.isNotNullOrEmpty(writeKey, "Parameter writeKey must not be null or empty.");
        Parameter.isNotNull(consentStatus, "Parameter consentStatus must not be null.");

        // Zero and negative sizes are rejected. AnalyticsFactory.createAnalyticsConfig applies the
        // same >= 1 rule before calling this.
        if (maxQueueSize <= 0) {
            throw new IllegalArgumentException("Parameter maxQueueSize must be greater than zero.");
        }

        mIsDebuggingEnabled = isDebuggingEnabled;
        mWriteKey = writeKey;
        mReportingUrl = reportingUrl;
        mMaxQueueSize = maxQueueSize;
        mConsentStatus = consentStatus;
    }

    /**
     * Is debugging mode enabled.
     * @return a boolean.
     */
    public boolean isDebuggingEnabled() {
        return mIsDebuggingEnabled;
    }

    /**
     * Get the reporting write key.
     * @return a String.
     */
    public String getWriteKey() {
        return mWriteKey;
    }

    /**
     * Get the reporting url.
     * @return a String.
     */
    public String getReportingUrl() {
        return mReportingUrl;
    }

    /**
     * Get the reporting maximum queue size. This means how much events should queue before
     * flushed to the remote API.
     * @return an integer.
     */
    public int getMaxQueueSize() {
        return mMaxQueueSize;
    }

    /**
     * Get the user consent status.
     * @return the consent status.
     */
    public ConsentStatus getConsentStatus() {
        return mConsentStatus;
    }

    /**
     * No null guards are needed because the constructor rejects null for every reference field.
     * The comparison covers all five fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AnalyticsConfig that = (AnalyticsConfig)o;

        if (mIsDebuggingEnabled != that.mIsDebuggingEnabled) return false;
        if (mMaxQueueSize != that.mMaxQueueSize) return false;
        if (!mWriteKey.equals(that.mWriteKey)) return false;
        if (!mReportingUrl.equals(that.mReportingUrl)) return false;
        return mConsentStatus == that.mConsentStatus;

    }

    /**
     * Uses the same five fields as equals, so equal configs always give equal hash codes.
     */
    @Override
    public int hashCode() {
        int result = (mIsDebuggingEnabled ? 1 : 0);
        result = 31 * result + mWriteKey.hashCode();
        result = 31 * result + mReportingUrl.hashCode();
        result = 31 * result + mMaxQueueSize;
        result = 31 * result + mConsentStatus.hashCode();
        return result;
    }
}
