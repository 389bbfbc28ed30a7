/*
 * Supplies fixed SDK settings. It builds the server URL from optional string resources in the host
 * app and returns built-in constants for timeouts, Bluetooth scanning and reporting. getServerUrl
 * joins getScheme and getServerName. Each of these looks up a resource by name at call time and
 * falls back to a default when the resource is absent.
 */
package com.dorromex.tappoint.internal.component;

import android.content.Context;
import android.content.res.Resources;

import com.dorromex.utility.Parameter;

import java.util.UUID;

/** Provides access to all static configuration. */
class Config {

    /* Constants */
    private static final String STRING_RESOURCE_KEY = "string";
    private static final String USE_HTTPS_KEY = "tappoint_sdk_use_ssl";
    private static final String SERVER_NAME_KEY = "tappoint_sdk_server_name";
    private static final String HTTPS_SCHEME = "https://";
    private static final String HTTP_SCHEME = "http://";

    /* Default values */
    private static final int DEFAULT_SERVER_TIMEOUT = 60000;
    private static final String DEFAULT_SERVER_URL = "api.sdkserver.example";
    /**
     * UUID.fromString parses this on each getBleUuid call, so it must stay in the standard
     * hyphenated form or that call throws.
     */
    private static final String DEFAULT_BLE_UUID = "50726f78-616d-4142-8c45-426561636f6e";
    private static final int DEFAULT_BLE_POLL_INTERVAL = 12000;
    private static final int DEFAULT_BLE_SCAN_DURATION = 2000;
    private static final boolean DEFAULT_REPORTING_DEBUG_ENABLED = false;
    private static final int DEFAULT_REPORTING_QUEUE_SIZE = 20;
    private static final String DEFAULT_REPORTING_WRITE_KEY = "YOUR_WRITE_KEY";

    /* Private members */
    private final Context mContext;

    /**
     * Constructor.
     *
     * @param context The Android context.
     */
    public Config(final Context context) {
        Parameter.isNotNull(context, "Parameter context must not be null.");
        this.mContext = context;
    }

    /**
     * Returns the server URL.
     *
     * @return The configured or default server URL
     */
    public String getServerUrl() {
        return getScheme() + getServerName();
    }

    /**
     * Returns the server timeout.
     *
     * @return The default server timeout
     */
    public int getServerTimeout() {
        return DEFAULT_SERVER_TIMEOUT;
    }

    public UUID getBleUuid() {
        return UUID.fromString(DEFAULT_BLE_UUID);
    }

    public int getBlePollInterval() {
        return DEFAULT_BLE_POLL_INTERVAL;
    }

    public int getBleScanDuration() {
        return DEFAULT_BLE_SCAN_DURATION;
    }

    private String getScheme() {
        // Null means the resource does not exist, which is different from a parsed false.
        Boolean useHttps = getBoolean(mContext, USE_HTTPS_KEY);

        if (useHttps == null || useHttps) {
            return HTTPS_SCHEME;
        } else {
            return HTTP_SCHEME;
        }
    }

    private String getServerName() {
        String serverName = getString(mContext, SERVER_NAME_KEY);

        // No server name resource was found, so the built-in host is used.
        if (serverName == null) {
            serverName = DEFAULT_SERVER_URL;
        }

        return serverName;
    }

    private String getString(Context context, String key) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when no resource has that name, and that case becomes null.
        int stringId = resources.getIdentifier(key, STRING_RESOURCE_KEY, context.getPackageName());
        return stringId > 0 ? resources.getString(stringId) : null;
    }

    private Boolean getBoolean(Context context, String key) {
        Resources resources = context.getResources();
        // The flag is looked up and parsed as a string resource, not a boolean one. Only "true",
        // in any letter case, yields true.
        int boolId = resources.getIdentifier(key, STRING_RESOURCE_KEY, context.getPackageName());
        return boolId > 0 ? Boolean.parseBoolean(resources.getString(boolId)) : null;
    }

    public String getSdkVersion() {
        return "3.3.0";
    }

    public String getReportingWriteKey() {
        return DEFAULT_REPORTING_WRITE_KEY;
    }

    public int getReportingQueueSize() {
        return DEFAULT_REPORTING_QUEUE_SIZE;
    }

    public boolean isReportingDebugEnabled() {
        return DEFAULT_REPORTING_DEBUG_ENABLED;
    }
}
