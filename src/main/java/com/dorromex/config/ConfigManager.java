package com.dorromex.config;

import com.dorromex.utility.Observable;

import org.json.JSONObject;

/**
 * This is use to manage the configuration of the SDK.
 *
 * @see com.dorromex.config.BLEConfig
 * @see com.dorromex.config.GeoConfig
 * @see com.dorromex.config.SDKConfig
 * @see com.dorromex.config.SyncConfig
 * @see com.dorromex.config.BLEConfigEditor
 * @see com.dorromex.config.GeoConfigEditor
 * @see com.dorromex.config.SyncConfigEditor
 */
public interface ConfigManager {

    // find whether or not the user has authenticated with the Proximity platform
    boolean isAuthenticated();

    // will push the latest config back to the Proximity platform
    void consentSync();

    // update the core configuration after receiving a config response from the Proximity platform
    void updateConfigFromResponse(JSONObject response);

    // will provide and observable that will notify observers whenever the configuration update
    Observable<ConfigManager> getConfigObservable();

    // get the current configuration that has been set up
    TappointConfig getConfig();

    // gets the editor for the entire configuration group
    ConfigEditor getConfigEditor();

    // get the Registration config container that contains all the values relating to the user and its authorisation with the Proximity platform
    RegistrationConfig getRegistrationConfig();

    // gets the editor for the Registration configuration group
    RegistrationConfigEditor getRegistrationConfigEditor();

    // gets the report configuration containing all the values relating to the different types of reporting.
    ReportingConfig getReportingConfig();

    // gets the editor for the Reporting configuration group
    ReportingConfigEditor getReportingConfigEditor();

    // get the SDK config container containing all the Tappoint specific settings.
    SDKConfig getSDKConfig();

    // gets the current GEO config
    GeoConfig getGeoConfig();

    // gets the editor for the GEO configuration group
    GeoConfigEditor getGeoConfigEditor();

    // gets the current BLE config
    BLEConfig getBLEConfig();

    // gets the editor for the BLE configuration group
    BLEConfigEditor getBLEConfigEditor();

    // gets the current Sync config
    SyncConfig getSyncConfig();

    // gets the editor for the Sync configuration group
    SyncConfigEditor getSyncConfigEditor();

}
