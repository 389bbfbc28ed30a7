/*
 * Fetches the app's configuration over HTTP and wraps the outcome for ConfigSyncProcessorImpl. The
 * URL is built from the SDK and registration settings held by the injected ConfigManager. The GET
 * goes through RequesterWrapper with an empty map.
 */
package com.dorromex.config.sync;

import android.content.Context;
import android.util.Log;

import com.dorromex.config.ConfigManager;
import com.dorromex.config.RegistrationConfig;
import com.dorromex.config.SDKConfig;
import com.dorromex.config.internal.DependencyFactory;
import com.dorromex.tappointauth.connect.HttpRequesterException;
import com.dorromex.tappointauth.connect.RequesterWrapper;
import com.dorromex.tappointauth.connect.TapPointError;

import java.util.HashMap;
import java.util.Locale;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

class ConfigSyncRequester {

    private static final String TAG = "ConfigSyncRequester";

    private static final String CONFIG_SYNC_URI = "v1/configuration";
    private static final String CONFIG_URI_PLATFORM = "android";

    @Inject
    ConfigManager mConfigManager;
    @Inject
    RequesterWrapper mRequesterWrapper;
    @Inject
    Context mContext;

    public ConfigSyncResultContainer syncConfig() {
        ConfigSyncResultContainer container;
        // Starts as null so the JSON error branch can log and report whatever body was received.
        String rawConfigJson = null;
        try {
            rawConfigJson = mRequesterWrapper.get(getUri(), new HashMap<>());
            JSONObject jsonObject = new JSONObject(rawConfigJson);
            // Success: the parsed object with a null error, which is what makes isSuccessful true.
            container = new ConfigSyncResultContainer(jsonObject, null);
        } catch (HttpRequesterException e) {
            Log.e(TAG, "Sync request failed: " + e.getLocalizedMessage(), e);
            // HTTP failure: an empty JSONObject plus an error carrying the exception's response
            // code, so callers never get a null config.
            container = new ConfigSyncResultContainer(new JSONObject(), new TapPointError("Sync request failed: " + e.getLocalizedMessage(), null, e.getErrorResponseCode()));
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing JSON: " + rawConfigJson, e);
            // Parse failure: the raw body goes into the message, and the code is 0 because no HTTP
            // error occurred.
            container = new ConfigSyncResultContainer(new JSONObject(), new TapPointError("Failed parsing JSON: " + rawConfigJson, null, 0));
        }
        return container;
    }

    protected DependencyFactory getDependencyManager() {
        return DependencyFactory.getInstance();
    }

    private String getUri() {
        SDKConfig sdkConfig = mConfigManager.getSDKConfig();
        RegistrationConfig registrationConfig = mConfigManager.getRegistrationConfig();
        return String.format(Locale.UK, "%s/%s/%s/%s/%s/%s", sdkConfig.getServerUrl(), CONFIG_SYNC_URI,
                CONFIG_URI_PLATFORM, sdkConfig.getSdkVersion(), registrationConfig.getApplicationName(),
                registrationConfig.getApplicationId());
    }

}
