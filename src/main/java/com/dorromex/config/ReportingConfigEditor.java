package com.dorromex.config;

/**
 * Reporting specific configuration, e.g. internal logging.
 */
public interface ReportingConfigEditor {

    /**
     * Set the write key to be used to push analytics
     *
     * @param writeKey the write key
     * @return the editor that can be use to chain other methods.
     */
    ReportingConfigEditor setWriteKey(String writeKey);

    /**
     * If verbose logging is enabled
     *
     * @param debuggingEnabled whether it is enabled
     * @return the editor that can be use to chain other methods.
     */
    ReportingConfigEditor setDebuggingEnabled(boolean debuggingEnabled);

    /**
     * The URL which will be used to push analytics to
     *
     * @param reportingUrl the URL
     * @return the editor that can be use to chain other methods.
     */
    ReportingConfigEditor setReportingUrl(String reportingUrl);

    /**
     * If reporting events to the Proximity Service is enabled.
     *
     * @param reportingEnabled whether it is enabled
     * @return the editor that can be use to chain other methods.
     */
    ReportingConfigEditor setReportingEnabled(boolean reportingEnabled);

    /**
     * The maximum size of the queue for events before they are pushed
     *
     * @param maxQueueSize the size of queue
     * @return the editor that can be use to chain other methods.
     */
    ReportingConfigEditor setMaxQueueSize(int maxQueueSize);

    /**
     * Set the user reference that is external to the proximity user
     *
     * @param externalUserReference the external user's id
     * @return the editor that can be use to chain other methods.
     */
    ReportingConfigEditor setExternalUserReference(String externalUserReference);

    /**
     * Applies the reporting values set through the chained setters above. Until this is called,
     * reads from ReportingConfig cannot be expected to show them.
     */
    void commit();

}
