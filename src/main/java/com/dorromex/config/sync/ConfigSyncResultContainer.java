/*
 * Holds the parsed configuration JSON and an optional TapPointError from one sync; a null error
 * alone means success.
 */
package com.dorromex.config.sync;

import com.dorromex.tappointauth.connect.TapPointError;
import com.dorromex.utility.Parameter;

import org.json.JSONObject;

class ConfigSyncResultContainer {

    private JSONObject mConfigJson;
    private TapPointError mTapPointError;

    public ConfigSyncResultContainer(JSONObject config, TapPointError tapPointError) {
        // The failure paths pass an empty JSONObject rather than null, so getConfigResponse
        // returns an object for both outcomes.
        Parameter.isNotNull(config, "Parameter configJson must not be null.");
        this.mConfigJson = config;
        this.mTapPointError = tapPointError;
    }

    public JSONObject getConfigResponse() {
        return mConfigJson;
    }

    public TapPointError getTapPointError() {
        return mTapPointError;
    }

    public boolean isSuccessful() {
        return (mTapPointError == null);
    }

}
