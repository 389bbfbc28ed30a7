/*
 * Read side of the analytics and logging settings, including the write key and queue size.
 */
package com.dorromex.config;

public interface ReportingConfig {

    String getWriteKey();

    boolean isDebuggingEnabled();

    String getReportingUrl();

    boolean isReportingEnabled();

    int getMaxQueueSize();

    String getSdkVersion();

    String getExternalUserReference();
}
