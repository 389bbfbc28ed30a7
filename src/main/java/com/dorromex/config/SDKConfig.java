/*
 * Read side of the SDK settings. SDKConfigEditor sets only the config version, consent, log level
 * and migration.
 */
package com.dorromex.config;

import com.dorromex.tappoint.model.ConsentStatus;

public interface SDKConfig {

    String getSdkVersion();

    String getConfigVersion();

    String getServerName();

    String getServerUrl();

    int getServerTimeout();

    ConsentStatus getConsentStatus();

    int getLogLevel();

    int getMigration();

}
