/*
 * Builds the URI and form parameters for the app registration request from stored config, the
 * package's version name and device build fields. create gets a fresh ConfigManager on each call,
 * collects five parameters, and joins the configured server URL with the registration path.
 */
package com.dorromex.tappointauth.application.model;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.dorromex.config.Config;
import com.dorromex.config.ConfigManager;
import com.dorromex.tappointauth.connect.RequestDetailContainer;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationRequestDetailBuilder {
    private static final String KEY_NAME = "name";
    private static final String KEY_VARIANT = "variant";
    private static final String KEY_VERSION = "version";
    private static final String KEY_METADATA = "metadata";
    private static final String KEY_SDK_VERSION = "sdk_version";
    private static final String KEY_DEVICE = "device";
    private static final String KEY_MODEL = "model";
    private static final String KEY_MANUFACTURER = "manufacturer";
    private static final String KEY_TYPE= "type";
    private static final String KEY_OS = "os";

    private static final String APP_REGISTRATION_URL = "/api/connect/v1/apps/register.json";
    private static final String TAG = ApplicationRequestDetailBuilder.class.getSimpleName();

    @Inject
    Context mContext;

    private ConfigManager mConfigManager;

    /**
     * Example params: name from the registration config, variant "Android", a version such as
     * "1.2", metadata as a JSON string, and sdk_version from the SDK config.
     */
    public RequestDetailContainer create(){
        mConfigManager = getConfigManager();
        Map<String, String> params = new HashMap<String, String>();
        params.put(KEY_NAME, mConfigManager.getRegistrationConfig().getApplicationName());
        params.put(KEY_VARIANT, getVariant());
        params.put(KEY_VERSION, getVersion());
        // The text form of an object holding device {manufacturer, model} and os {type, version}
        // entries; key order is not fixed.
        params.put(KEY_METADATA, getMetaData().toString());
        params.put(KEY_SDK_VERSION, mConfigManager.getSDKConfig().getSdkVersion());

        // The path is appended to the server URL as is, with no handling of separators.
        String uri = mConfigManager.getSDKConfig().getServerUrl() + APP_REGISTRATION_URL;
        return new RequestDetailContainer(uri, params);
    }

    private String getVariant() {
        return "Android";
    }

    private String getVersion() {
        String versionName = null;

        try {
            // Flags 0 requests only basic package info; if the lookup fails, the error is logged
            // and null is returned, which feeds both the version param and the os version.
            versionName = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Error getting versionName: " + e.getMessage());
        }

        return versionName;
    }

    private String getDeviceManufacturer(){
        return Build.MANUFACTURER;
    }

    private String getDeviceModel(){
        return Build.MODEL;
    }

    private JSONObject getMetaData() {
        JSONObject metaData = new JSONObject();
        JSONObject device = new JSONObject();
        JSONObject os = new JSONObject();

        try{
            device.put(KEY_MANUFACTURER, getDeviceManufacturer());
            device.put(KEY_MODEL, getDeviceModel());

            os.put(KEY_TYPE, getVariant());
            // org.json's put with a null value removes the key, so a failed version lookup leaves
            // os without a version entry.
            os.put(KEY_VERSION, getVersion());

            metaData.put(KEY_DEVICE, device);
            metaData.put(KEY_OS, os);
        }catch (JSONException e){
            e.printStackTrace();
        }

        return metaData;
    }

    /**
     * Protected so that a subclass can supply another ConfigManager; it needs mContext to be
     * injected first.
     */
    protected ConfigManager getConfigManager(){
        return Config.getConfigManager(mContext);
    }
}
