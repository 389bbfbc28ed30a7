/*
 * Answers each TappointConfig getter shown here by forwarding it to a wrapped fallback config,
 * giving the read layers a common base. A subclass overrides only the getters it changes and calls
 * super for the rest, as BLEGeoHexConfig does for isBeaconScanningEnabled. ConfigManagerImpl nests
 * default, shared-preferences, geohex and consent layers, each wrapping the one before, so a
 * getter call travels inward until some layer answers it.
 */
package com.dorromex.config.internal;

import com.dorromex.config.TappointConfig;
import com.dorromex.tappoint.model.ConsentStatus;

import java.util.Set;
import java.util.UUID;

class ConfigDecorator implements TappointConfig {

    /**
     * The next config inward; final and set once, it answers every getter a subclass leaves alone.
     */
    private final TappointConfig mFallback;

    /**
     * No null check is made, so a null fallback only surfaces when a getter is first called.
     */
    ConfigDecorator(TappointConfig tappointConfig) {
        mFallback = tappointConfig;
    }

    @Override
    public String getConsumerId() {
        return mFallback.getConsumerId();
    }

    @Override
    public String getApplicationId() {
        return mFallback.getApplicationId();
    }

    @Override
    public String getApplicationName() {
        return mFallback.getApplicationName();
    }

    @Override
    public String getApplicationToken() {
        return mFallback.getApplicationToken();
    }

    @Override
    public ConsentStatus getConsentStatus() {
        return mFallback.getConsentStatus();
    }

    @Override
    public UUID getSessionId() {
        return mFallback.getSessionId();
    }

    @Override
    public boolean isGeoTrackingEnabled() {
        return mFallback.isGeoTrackingEnabled();
    }

    @Override
    public boolean isLocationUpdatesEnabled() {
        return mFallback.isLocationUpdatesEnabled();
    }

    @Override
    public String getServerName() {
        return mFallback.getServerName();
    }

    @Override
    public String getServerUrl() {
        return mFallback.getServerUrl();
    }

    @Override
    public int getServerTimeout() {
        return mFallback.getServerTimeout();
    }

    @Override
    public int getLastSyncTime() {
        return mFallback.getLastSyncTime();
    }

    @Override
    public long getLastTriggerSyncTime() {
        return mFallback.getLastTriggerSyncTime();
    }

    @Override
    public boolean isDebuggingEnabled() {
        return mFallback.isDebuggingEnabled();
    }

    @Override
    public boolean isReportingEnabled() {
        return mFallback.isReportingEnabled();
    }

    @Override
    public String getSdkVersion() {
        return mFallback.getSdkVersion();
    }

    @Override
    public String getConfigVersion() {
        return mFallback.getConfigVersion();
    }

    @Override
    public int getMigration() {
        return mFallback.getMigration();
    }

    @Override
    public String getWriteKey() {
        return mFallback.getWriteKey();
    }

    @Override
    public String getReportingUrl() {
        return mFallback.getReportingUrl();
    }

    @Override
    public int getMaxQueueSize() {
        return mFallback.getMaxQueueSize();
    }

    @Override
    public String getExternalUserReference() {
        return mFallback.getExternalUserReference();
    }

    @Override
    public boolean isScanningEnabled() {
        return mFallback.isScanningEnabled();
    }

    @Override
    public boolean isBluetoothEnabled() {
        return mFallback.isBluetoothEnabled();
    }

    @Override
    public long getLastBluetoothEventTime() {
        return mFallback.getLastBluetoothEventTime();
    }

    @Override
    public int getBeaconScanDuration() {
        return mFallback.getBeaconScanDuration();
    }

    @Override
    public int getBeaconScanInterval() {
        return mFallback.getBeaconScanInterval();
    }

    /**
     * BLEGeoHexConfig overrides this and uses the forwarded value twice: as the default for its
     * stored flag and as one side of its AND.
     */
    @Override
    public boolean isBeaconScanningEnabled() {
        return mFallback.isBeaconScanningEnabled();
    }

    /**
     * The set is passed on as the fallback returns it; this layer adds no filtering.
     */
    @Override
    public Set<String> getBeaconGeohexes() {
        return mFallback.getBeaconGeohexes();
    }

    @Override
    public int getLocationUpdatesRadius() {
        return mFallback.getLocationUpdatesRadius();
    }

    @Override
    public int getLocationUpdatesInterval() {
        return mFallback.getLocationUpdatesInterval();
    }

    @Override
    public int getLocationUpdatesFastestInterval() {
        return mFallback.getLocationUpdatesFastestInterval();
    }

    @Override
    public LocationUpdatesPriority getLocationUpdatesPriority() {
        return mFallback.getLocationUpdatesPriority();
    }

    @Override
    public int getRelevantLocationUpdatesTimeout() {
        return mFallback.getRelevantLocationUpdatesTimeout();
    }

    @Override
    public Set<String> getRelevantLocationUpdatesGeohexes() {
        return mFallback.getRelevantLocationUpdatesGeohexes();
    }

    @Override
    public boolean isRelevantLocationUpdatesEnabled() {
        return mFallback.isRelevantLocationUpdatesEnabled();
    }

    @Override
    public int getRelevantLocationUpdatesRadius() {
        return mFallback.getRelevantLocationUpdatesRadius();
    }

    @Override
    public int getRelevantLocationUpdatesInterval() {
        return mFallback.getRelevantLocationUpdatesInterval();
    }

    @Override
    public int getRelevantLocationUpdatesFastestInterval() {
        return mFallback.getRelevantLocationUpdatesFastestInterval();
    }

    @Override
    public LocationUpdatesPriority getRelevantLocationUpdatesPriority() {
        return mFallback.getRelevantLocationUpdatesPriority();
    }

    /**
     * A getter added to TappointConfig also needs forwarding here, because every layer built on
     * this class takes its untouched answers from these methods.
     */
    @Override
    public int getLogLevel() {
        return mFallback.getLogLevel();
    }
}
