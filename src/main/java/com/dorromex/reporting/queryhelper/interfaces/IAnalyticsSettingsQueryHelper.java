package com.dorromex.reporting.queryhelper.interfaces;

import com.dorromex.reporting.ReportingConfig;

import java.util.UUID;

/** This interface is used to read and write the Analytics local settings. */
public interface IAnalyticsSettingsQueryHelper {

    /**
     * Obtains the current session ID
     *
     * @return {@link UUID} The current session ID
     */
    UUID selectSessionId();

    /**
     * Updates the Application ID in the database
     *
     * @param sAppId The new Application ID
     */
    void updateApplicationId(String sAppId);

    /**
     * Updates the current Consumer ID in the database
     *
     * @param sConsId The new Consumer ID
     */
    void updateConsumerId(String sConsId);

    /**
     * Updates the External User Reference for the current Consumer (User)
     *
     * @param userRef The External User Reference value
     */
    void updateExternalUserReference(String userRef);

    /** Clears the External User Reference for the current Consumer (User) */
    void clearExternalUserReference();

    /** Obtains the Sdk version from the database
     *
     * @return {@link String} The current Sdk Version
     */
    String selectSdkVersion();

    /**
     * Obtains the Application ID from the database
     *
     * @return {@link String} The current Application ID
     */
    String selectApplicationId();

    /**
     * Obtains the Consumer ID from the database
     *
     * @return {@link String} The current Consumer ID
     */
    String selectConsumerId();

    /**
     * Obtains the External User Reference for the current Consumer (User) from the database
     *
     * @return {@link String} The current External User Reference value
     */
    String selectExternalUserReference();

    /**
     * Updates the reporting configuration in the database
     *
     * @param reportingConfig The current reporting configuration
     */
    void updateReportingConfig(ReportingConfig reportingConfig);

    /**
     * Obtains the reporting configuration from the database
     *
     * @return {@link ReportingConfig} The current Reporting configuration
     */
    ReportingConfig selectReportingConfig();

    /**
     * Obtains the current time for the last Bluetooth event from the database
     *
     * @return {@code long} The time for the last Bluetooth event
     */
    long selectTimeForLastBluetoothEvent();

    /**
     * Updates the StartTime for a Bluetooth Event
     *
     * @param bluetoothEventStartTime The Time for a Bluetooth event
     */
    void updateTimeForLastBluetoothEvent(long bluetoothEventStartTime);
}
