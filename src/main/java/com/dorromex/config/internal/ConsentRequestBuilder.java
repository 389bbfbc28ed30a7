/*
 * Assembles the JSON body for a consent post: the consent flag, the advertising ID and its type, a
 * fixed consent source, and the application id and name from the ConfigManager's config. One
 * JSONObject is created per builder and filled again on each build, so every call returns that
 * same object with its keys overwritten.
 */
package com.dorromex.config.internal;

import android.content.Context;
import android.util.Log;

import com.dorromex.config.ConfigManager;
import com.dorromex.reporting.logger.Logger;
import com.dorromex.tappoint.model.ConsentStatus;
import com.dorromex.utility.Parameter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a consent related request object to be sent to the server.
 */
public class ConsentRequestBuilder {

    private static final String CONSENT_KEY = "user_data_consent";
    private static final String AD_ID_KEY = "id_value";
    private static final String AD_TYPE_KEY = "id_type";
    private static final String CONSENT_SOURCE_KEY = "consent_source";
    private static final String APP_ID_KEY = "app_id";
    private static final String SDK_KEY = "sdk_key";

    private static final String AD_TYPE_VALUE = "aaid";
    private static final String CONSENT_SOURCE_VALUE = "direct_sdk_request";

    private Context mContext;
    private ConfigManager mConfigManager;
    private JSONObject mParameters;

    ConsentRequestBuilder(ConfigManager configManager, Context context) {
        Parameter.isNotNull(configManager, "Parameter configManager must not be null.");
        Parameter.isNotNull(context, "Parameter context must not be null.");
        mParameters = new JSONObject();
        // Keeps the application context, so the builder does not hold on to a shorter-lived
        // context passed in.
        mContext = context.getApplicationContext();
        mConfigManager = configManager;
    }

    /**
     * A JSONException stops filling at the failing put and is only logged, and the partly filled
     * object is still returned. The advertising ID is looked up twice: once for the body and once
     * for the log line.
     */
    public JSONObject build(final ConsentStatus consentStatus) {
        Parameter.isNotNull(consentStatus, "Parameter consentStatus must not be null.");
        try {
            putConsent(consentStatus);
            mParameters.put(AD_ID_KEY, getAdId());
            mParameters.put(AD_TYPE_KEY, AD_TYPE_VALUE);
            mParameters.put(CONSENT_SOURCE_KEY, CONSENT_SOURCE_VALUE);
            mParameters.put(APP_ID_KEY, mConfigManager.getConfig().getApplicationId());
            mParameters.put(SDK_KEY, mConfigManager.getConfig().getApplicationName());
        } catch (final JSONException e) {
            Log.e(getClass().getName(), "Error while building JSON: " + e.getMessage());
        }
        Logger.logConsentCall("Sending consent status: " + consentStatus + " with AdID: " + getAdId() + " to the " +
                "server");
        return mParameters;
    }

    /**
     * Because mParameters is reused, UNDEFINED must remove the key, or a value from an earlier
     * build would linger. OPT_IN gives true, and every other defined status gives false.
     */
    private void putConsent(final ConsentStatus consentStatus) throws JSONException {
        if (!consentStatus.equals(ConsentStatus.UNDEFINED)) {
            mParameters.put(CONSENT_KEY, consentStatus == ConsentStatus.OPT_IN);
        } else {
            mParameters.remove(CONSENT_KEY);
        }
    }

    /**
     * Any failure, including a missing Play Services class, is swallowed, and the initial value is
     * returned.
     */
    private String getAdId() {
        String adId = "";
        try {
            // Looked up by reflection so that Play Services stays optional
            final Object adInfo = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")
                    .getMethod("getAdvertisingIdInfo", Context.class)
                    .invoke(null, mContext);
            adId = (String) adInfo.getClass().getMethod("getId").invoke(adInfo);
        } catch (Exception ignore) {
        }
        return adId;
    }
}
