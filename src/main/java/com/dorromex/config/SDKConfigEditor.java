package com.dorromex.config;

import com.dorromex.tappoint.model.ConsentStatus;

/**
 * Tappoint specific configuration.
 */
public interface SDKConfigEditor {

    /**
     * To store the version of the configuration.
     *
     * @param configVersion the new version
     * @return the editor that can be use to chain other methods.
     */
    SDKConfigEditor setConfigVersion(String configVersion);

    /**
     * To store that consent status of the user.
     *
     * @param consentStatus the consent status to store
     * @return the editor that can be use to chain other methods.
     */
    SDKConfigEditor setConsentStatus(ConsentStatus consentStatus);

    /**
     * To store the level of log to log e.g. Log.DEBUG
     *
     * @param logLevel the level
     * @return the editor that can be use to chain other methods.
     */
    SDKConfigEditor setLogLevel(int logLevel);

    /**
     * To store the current migration e.g. 2
     *
     * @param migration the migration version
     * @return the editor that can be use to chain other methods.
     */
    SDKConfigEditor setMigration(int migration);

    /**
     * Applies the values set above. There are no setters for server name, URL, timeout or SDK
     * version.
     */
    void commit();

}
