/*
 * Forwards each ConfigEditor setter and commit to a wrapped fallback editor, giving editor layers
 * a base that overrides single setters, as BLEGeoHexConfigEditor does. ConfigManagerImpl stacks a
 * consent editor over a geohex editor over a shared-preferences editor, and calls move inward
 * through them. Each setter here returns the fallback's result rather than this decorator, so in a
 * chained call only the first setter is sure to pass through this layer. commit only forwards, so
 * this class writes nothing of its own at commit time.
 */
package com.dorromex.config.internal;

import com.dorromex.config.BLEConfigEditor;
import com.dorromex.config.ConfigEditor;
import com.dorromex.config.GeoConfigEditor;
import com.dorromex.config.RegistrationConfigEditor;
import com.dorromex.config.ReportingConfigEditor;
import com.dorromex.config.SDKConfigEditor;
import com.dorromex.config.SyncConfigEditor;
import com.dorromex.tappoint.model.ConsentStatus;

import java.util.Set;

/**
 * Public, but the constructor is package-private, so only classes in this package can extend it.
 */
public class ConfigEditorDecorator implements ConfigEditor {

    /**
     * The next editor inward; every setter and commit ends up here unless a subclass overrides it.
     */
    private final ConfigEditor mFallback;

    ConfigEditorDecorator(ConfigEditor fallback) {
        mFallback = fallback;
    }

    /**
     * The fallback's return value is handed back, so in
     * setScanningEnabled(a).setBeaconScanningEnabled(b) the second call runs on that returned
     * editor and skips any override a subclass of this layer defines.
     */
    @Override
    public BLEConfigEditor setScanningEnabled(boolean enabled) {
        return mFallback.setScanningEnabled(enabled);
    }

    @Override
    public BLEConfigEditor setBluetoothEnabled(boolean enabled) {
        return mFallback.setBluetoothEnabled(enabled);
    }

    @Override
    public BLEConfigEditor setLastBluetoothEventTime(long time) {
        return mFallback.setLastBluetoothEventTime(time);
    }

    @Override
    public BLEConfigEditor setBeaconScanDuration(int durationMs) {
        return mFallback.setBeaconScanDuration(durationMs);
    }

    @Override
    public BLEConfigEditor setBeaconScanInterval(int intervalMs) {
        return mFallback.setBeaconScanInterval(intervalMs);
    }

    /**
     * BLEGeoHexConfigEditor overrides this to write the geohex flag key instead; this forwarding
     * only runs for layers that leave it alone.
     */
    @Override
    public BLEConfigEditor setBeaconScanningEnabled(boolean enabled) {
        return mFallback.setBeaconScanningEnabled(enabled);
    }

    @Override
    public GeoConfigEditor setGeoTrackingEnabled(boolean enabled) {
        return mFallback.setGeoTrackingEnabled(enabled);
    }

    @Override
    public GeoConfigEditor setLocationUpdatesEnabled(boolean enabled) {
        return mFallback.setLocationUpdatesEnabled(enabled);
    }

    @Override
    public GeoConfigEditor setLocationUpdatesRadius(int radius) {
        return mFallback.setLocationUpdatesRadius(radius);
    }

    @Override
    public GeoConfigEditor setLocationUpdatesInterval(int intervalSeconds) {
        return mFallback.setLocationUpdatesInterval(intervalSeconds);
    }

    @Override
    public GeoConfigEditor setLocationUpdatesFastestInterval(int fastestIntervalSeconds) {
        return mFallback.setLocationUpdatesFastestInterval(fastestIntervalSeconds);
    }

    @Override
    public GeoConfigEditor setLocationUpdatesPriority(LocationUpdatesPriority priority) {
        return mFallback.setLocationUpdatesPriority(priority);
    }

    @Override
    public RegistrationConfigEditor setConsumerId(String consumerId) {
        return mFallback.setConsumerId(consumerId);
    }

    @Override
    public RegistrationConfigEditor setApplicationId(String applicationId) {
        return mFallback.setApplicationId(applicationId);
    }

    @Override
    public RegistrationConfigEditor setApplicationName(String applicationName) {
        return mFallback.setApplicationName(applicationName);
    }

    @Override
    public RegistrationConfigEditor setApplicationToken(String applicationToken) {
        return mFallback.setApplicationToken(applicationToken);
    }

    @Override
    public ReportingConfigEditor setDebuggingEnabled(boolean enabled) {
        return mFallback.setDebuggingEnabled(enabled);
    }

    @Override
    public ReportingConfigEditor setReportingEnabled(boolean enabled) {
        return mFallback.setReportingEnabled(enabled);
    }

    @Override
    public ReportingConfigEditor setWriteKey(String writeKey) {
        return mFallback.setWriteKey(writeKey);
    }

    @Override
    public ReportingConfigEditor setReportingUrl(String url) {
        return mFallback.setReportingUrl(url);
    }

    @Override
    public ReportingConfigEditor setMaxQueueSize(int size) {
        return mFallback.setMaxQueueSize(size);
    }

    @Override
    public ReportingConfigEditor setExternalUserReference(String ref) {
        return mFallback.setExternalUserReference(ref);
    }

    /**
     * Config version, migration, consent status and log level pass through to the fallback
     * unchanged.
     */
    @Override
    public SDKConfigEditor setConfigVersion(String configVersion) {
        return mFallback.setConfigVersion(configVersion);
    }

    @Override
    public SDKConfigEditor setMigration(int migration) {
        return mFallback.setMigration(migration);
    }

    @Override
    public SDKConfigEditor setConsentStatus(ConsentStatus consentStatus) {
        return mFallback.setConsentStatus(consentStatus);
    }

    @Override
    public SDKConfigEditor setLogLevel(int logLevel) {
        return mFallback.setLogLevel(logLevel);
    }

    @Override
    public SyncConfigEditor setLastSyncTime(int time) {
        return mFallback.setLastSyncTime(time);
    }

    @Override
    public SyncConfigEditor setLastTriggerSyncTime(long time) {
        return mFallback.setLastTriggerSyncTime(time);
    }

    /**
     * The geohex set is handed on as given; no copy or check is made here.
     */
    @Override
    public BLEConfigEditor setBeaconGeohexes(Set<String> geohexes) {
        return mFallback.setBeaconGeohexes(geohexes);
    }

    @Override
    public GeoConfigEditor setRelevantLocationUpdatesPriority(LocationUpdatesPriority priority) {
        return mFallback.setRelevantLocationUpdatesPriority(priority);
    }

    @Override
    public GeoConfigEditor setRelevantLocationUpdatesTimeout(int timeout) {
        return mFallback.setRelevantLocationUpdatesTimeout(timeout);
    }

    @Override
    public GeoConfigEditor setRelevantLocationUpdatesGeohexes(Set<String> geohexes) {
        return mFallback.setRelevantLocationUpdatesGeohexes(geohexes);
    }

    @Override
    public GeoConfigEditor setRelevantLocationUpdatesEnabled(boolean enabled) {
        return mFallback.setRelevantLocationUpdatesEnabled(enabled);
    }

    @Override
    public GeoConfigEditor setRelevantLocationUpdatesRadius(int radius) {
        return mFallback.setRelevantLocationUpdatesRadius(radius);
    }

    @Override
    public GeoConfigEditor setRelevantLocationUpdatesInterval(int interval) {
        return mFallback.setRelevantLocationUpdatesInterval(interval);
    }

    @Override
    public GeoConfigEditor setRelevantLocationUpdatesFastestInterval(int fastestInterval) {
        return mFallback.setRelevantLocationUpdatesFastestInterval(fastestInterval);
    }

    /**
     * Subclasses such as BLEGeoHexConfigEditor don't override commit, so their writes reach
     * storage only through the fallback's commit; ConfigManagerImpl gives that subclass and the
     * shared-preferences editor the same SharedPreferences.Editor for this reason.
     */
    @Override
    public void commit() {
        mFallback.commit();
    }

}
