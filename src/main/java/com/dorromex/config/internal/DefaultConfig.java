/*
 * Supplies a fallback value for every TappointConfig setting. Most getters return constants.
 * getServerName reads an optional string resource from the app, getServerUrl builds on it, and
 * getSessionId creates a random UUID on first use and keeps it for the life of this instance.
 */
package com.dorromex.config.internal;

import android.content.Context;
import android.content.res.Resources;

import com.dorromex.config.TappointConfig;
import com.dorromex.tappoint.model.ConsentStatus;

import java.util.Collections;
import java.util.Set;
import java.util.UUID;

/**
 * Default implementation of {@link TappointConfig}.
 */
class DefaultConfig implements TappointConfig {

    private Context context;
    /**
     * Created lazily by getSessionId, so each DefaultConfig instance has its own session id.
     */
    private UUID sessionUuid;

    DefaultConfig(final Context context) {
        this.context = context;
    }

    @Override
    public String getApplicationId() {
        return null;
    }

    @Override
    public String getApplicationName() {
        return null;
    }

    @Override
    public String getApplicationToken() {
        return null;
    }

    @Override
    public String getConsumerId() {
        return null;
    }

    @Override
    public ConsentStatus getConsentStatus() {
        // Consent starts as UNDEFINED, which ConsentRequestBuilder sends by leaving the consent
        // key out.
        return ConsentStatus.UNDEFINED;
    }

    @Override
    public boolean isBeaconScanningEnabled() {
        return true;
    }

    @Override
    public boolean isGeoTrackingEnabled() {
        return true;
    }

    @Override
    public boolean isReportingEnabled() {
        return true;
    }

    /**
     * Both kinds of location updates default to off, while beacon scanning, geo tracking and
     * reporting default to on.
     */
    @Override
    public boolean isLocationUpdatesEnabled() {
        return false;
    }

    @Override
    public LocationUpdatesPriority getLocationUpdatesPriority() {
        return LocationUpdatesPriority.BALANCED;
    }

    @Override
    public boolean isRelevantLocationUpdatesEnabled() {
        return false;
    }

    @Override
    public LocationUpdatesPriority getRelevantLocationUpdatesPriority() {
        return LocationUpdatesPriority.BALANCED;
    }

    @Override
    public String getExternalUserReference() {
        return null;
    }

    @Override
    public String getWriteKey() {
        return null;
    }

    @Override
    public String getReportingUrl() {
        return null;
    }

    @Override
    public int getMigration() {
        return 0;
    }

    @Override
    public String getConfigVersion() {
        return "0.0.0";
    }

    @Override
    public int getLogLevel() {
        return 0;
    }

    @Override
    public String getSdkVersion() {
        return "3.5.1";
    }

    @Override
    public UUID getSessionId() {
        if (sessionUuid == null) {
            sessionUuid = UUID.randomUUID();
        }
        return sessionUuid;
    }

    @Override
    public int getMaxQueueSize() {
        return 20;
    }

    @Override
    public String getServerName() {
        // The resource name lets an app override the host; without such a resource, the built-in
        // host name is used.
        final String serverUrl = getString(context, "tappoint_sdk_server_name");
        return serverUrl == null ? "api.config-server.example" : serverUrl;
    }

    @Override
    public String getServerUrl() {
        // The https scheme is always prefixed, so the resource must hold a bare host name, not a
        // full URL.
        return "https://" + getServerName();
    }

    @Override
    public int getServerTimeout() {
        return 60 * 1000;
    }

    @Override
    public int getLastSyncTime() {
        return 0;
    }

    @Override
    public boolean isDebuggingEnabled() {
        return false;
    }

    @Override
    public long getLastBluetoothEventTime() {
        return 0;
    }

    @Override
    public boolean isScanningEnabled() {
        return false;
    }

    @Override
    public boolean isBluetoothEnabled() {
        return false;
    }

    @Override
    public Set<String> getBeaconGeohexes() {
        // Returns the immutable empty set from Collections, so callers must not add to it.
        return Collections.emptySet();
    }

    @Override
    public long getLastTriggerSyncTime() {
        return 0;
    }

    @Override
    public int getBeaconScanDuration() {
        return 3 * 1000;
    }

    @Override
    public int getBeaconScanInterval() {
        return 12 * 1000;
    }

    @Override
    public int getLocationUpdatesInterval() {
        return 420;
    }

    @Override
    public int getLocationUpdatesFastestInterval() {
        return 240;
    }

    @Override
    public int getLocationUpdatesRadius() {
        return 50;
    }

    @Override
    public int getRelevantLocationUpdatesInterval() {
        return 300;
    }

    @Override
    public int getRelevantLocationUpdatesFastestInterval() {
        return 120;
    }

    @Override
    public int getRelevantLocationUpdatesRadius() {
        return 15;
    }

    @Override
    public int getRelevantLocationUpdatesTimeout() {
        return 3600;
    }

    @Override
    public Set<String> getRelevantLocationUpdatesGeohexes() {
        return Collections.emptySet();
    }

    /**
     * Resources.getIdentifier returns 0 when no resource of that name and type exists in the app
     * package, so the id > 0 test maps a missing resource to null.
     */
    private String getString(final Context context, final String name) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier(name, "string", context.getPackageName());
        return id > 0 ? resources.getString(id) : null;
    }
}
