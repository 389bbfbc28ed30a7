/*
 * Immutable holder of a target host, application name and timeout; the constructor rejects a null
 * or empty host or name.
 */
package com.dorromex.tappointauth.util;

import com.dorromex.utility.Parameter;

public class ConnectionConfiguration {
    private final int mTimeout;
    private final String mTargetHost;
    private final String mAppName;

    public ConnectionConfiguration(String targetHost, String appName, int timeout) {
        Parameter.isNotNullOrEmpty(targetHost, "Target host must not be null");
        Parameter.isNotNullOrEmpty(appName, "Application name must not be null");
        mTargetHost = targetHost;
        mAppName = appName;
        // The timeout is stored as given, with no range check.
        mTimeout = timeout;
    }

    public String getTargetHost() {
        return mTargetHost;
    }

    public String getAppName() {
        return mAppName;
    }

    public int getTimeout() {
        return mTimeout;
    }
}
