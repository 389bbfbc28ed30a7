package com.dorromex.reporting;

import com.dorromex.utility.Parameter;

/**
 * ReportingConfig.
 * <p>
 * The configuration class used for the Reporting client. Holds onto the Segment write key and debugging state.
 * <p>
 */
public class ReportingConfig {

    private final String mWriteKey;
    private final boolean mIsDebuggingEnabled;
    private final int mMaxQueueSize;
    private String mSdkVersion;

    /**
     * Constructor for this {@link ReportingConfig}.
     *
     * @param writeKey The write key for Segment.
     * @param sdkVersion The SDK version.
     * @param maxQueueSize The maximum number of events that can be held in the queue.
     * @param isDebuggingEnabled The state of debugging.
     */
    public ReportingConfig( String writeKey, String sdkVersion, int maxQueueSize, boolean isDebuggingEnabled  ) {
        // All checks run before any field is set, so no instance exists with an empty key, an
        // empty version or a non-positive queue size.
        Parameter.isNotNullOrEmpty(writeKey, "Parameter writeKey must not be null or empty.");
        Parameter.isNotNullOrEmpty(sdkVersion, "Parameter sdkVersion must not be null or empty.");
        // Zero and negative values throw. The smallest accepted size is 1.
        if (maxQueueSize <= 0) {
            throw new IllegalArgumentException("Parameter maxQueueSize must be greater than zero.");
        }

        mIsDebuggingEnabled = isDebuggingEnabled;
        mWriteKey = writeKey;
        mSdkVersion = sdkVersion;
        mMaxQueueSize = maxQueueSize;

    }

    /**
     * @return True if the Reporting client is in debugging mode, otherwise false.
     */
    public boolean isDebuggingEnabled() {
        return mIsDebuggingEnabled;
    }

    public String getSdkVersion() {
        return mSdkVersion;
    }

    /**
     * @return the Write Key to be used with Segment.
     */
    public String getWriteKey() {
        return mWriteKey;
    }

    /**
     * @return the maximum number of events that can be held in the queue.
     */
    public int getMaxQueueSize() {
        return mMaxQueueSize;
    }
}
