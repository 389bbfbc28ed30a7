/*
 * Carries the settings the SDK runs on: API key, SDK version, config version, reporting endpoint
 * and key, three feature switches, and the beacon scan timing. Every field starts with a built-in
 * default and has a plain getter and setter with no checks. ConfigManagerImpl replaces the whole
 * object with a parsed one but copies the API key and SDK version over from the previous instance,
 * so those two values survive a config refresh.
 */
package com.dorromex.config.model;

/**
 * Holds all configuration to operate the Beacon SDK.
 *
 */
public class TapPointConfig {

    /**
     * Stays at this value until an API key is stored; storeApiKey in ConfigManagerImpl ignores
     * null, but this setter accepts it.
     */
    private String mApiKey = "no_key";
    private String mSdkVersion = "3.3.0";

    private String mConfigVersion = "0.0.0";
    private String mReportingUrl = "https://api.segment.io/v1/import";
    private String mReportingKey = "YOUR_SEGMENT_WRITE_KEY";
    /**
     * All three features are on by default.
     */
    private boolean mBeaconScanningEnabled = true;
    private boolean mGeoTrackingEnabled = true;
    private boolean mReportingEnabled = true;
    /**
     * These defaults of 3000 and 12000 are independent of the 600 and 12000 defaults in
     * ScannerConfig, and nothing here keeps the duration below the interval.
     */
    private int mBeaconScanDuration = 3000;
    private int mBeaconScanInterval = 12000;

    public String getApiKey() {
        return mApiKey;
    }

    public void setApiKey(String apiKey) {
        mApiKey = apiKey;
    }

    public String getSdkVersion() {
        return mSdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        mSdkVersion = sdkVersion;
    }

    public String getConfigVersion() {
        return mConfigVersion;
    }

    public void setConfigVersion(String configVersion) {
        mConfigVersion = configVersion;
    }

    public String getReportingUrl() {
        return mReportingUrl;
    }

    public void setReportingUrl(String reportingUrl) {
        mReportingUrl = reportingUrl;
    }

    public String getReportingKey() {
        return mReportingKey;
    }

    public void setReportingKey(String reportingKey) {
        mReportingKey = reportingKey;
    }

    public boolean isBeaconScanningEnabled() {
        return mBeaconScanningEnabled;
    }

    public void setBeaconScanningEnabled(boolean beaconScanningEnabled) {
        mBeaconScanningEnabled = beaconScanningEnabled;
    }

    public boolean isGeoTrackingEnabled() {
        return mGeoTrackingEnabled;
    }

    public void setGeoTrackingEnabled(boolean geoTrackingEnabled) {
        mGeoTrackingEnabled = geoTrackingEnabled;
    }

    public boolean isReportingEnabled() {
        return mReportingEnabled;
    }

    public void setReportingEnabled(boolean reportingEnabled) {
        mReportingEnabled = reportingEnabled;
    }

    public int getBeaconScanDuration() {
        return mBeaconScanDuration;
    }

    public void setBeaconScanDuration(int beaconScanDuration) {
        mBeaconScanDuration = beaconScanDuration;
    }

    public int getBeaconScanInterval() {
        return mBeaconScanInterval;
    }

    public void setBeaconScanInterval(int beaconScanInterval) {
        mBeaconScanInterval = beaconScanInterval;
    }
}
