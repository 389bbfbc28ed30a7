/*
 * Builds each config and editor layer that ConfigManagerImpl stacks, taking the inner layer as an
 * argument so the caller fixes the order. ConfigManagerImpl receives the factory as a parameter
 * and these methods are not final, so a subclass can replace any single layer.
 */
package com.dorromex.config.internal;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorromex.config.ConfigEditor;
import com.dorromex.config.TappointConfig;

class ConfigFactory {

    public ConsentEditor getConsentConfigEditor(ConfigEditor decoratedConfigEditor, ConsentManager consentManager) {
        return new ConsentEditor(decoratedConfigEditor, consentManager);
    }

    /**
     * Returns the concrete SharedPrefsEditor type, which getConsentManager needs for
     * ConsentManagerImpl.
     */
    public SharedPrefsEditor getSharedPrefsConfigEditor(SharedPreferences.Editor sharedPrefsEditor,
                                                        CommitListener listener) {

        return new SharedPrefsEditor(sharedPrefsEditor, listener);
    }

    public BLEGeoHexConfigEditor getBLEGeoHexConfigEditor(ConfigEditor decoratedConfig, SharedPreferences.Editor sharedPrefsEditor) {
        return new BLEGeoHexConfigEditor(decoratedConfig, sharedPrefsEditor);
    }

    public DefaultConfig getDefaultConfig(Context context) {
        return new DefaultConfig(context);
    }

    public SharedPrefsConfig getSharedPrefsConfig(SharedPreferences sharedPreferences, TappointConfig fallback) {
        return new SharedPrefsConfig(sharedPreferences, fallback);
    }

    public ConsentConfig getConsentConfig(ConsentManager consentManager, TappointConfig fallback) {
        return new ConsentConfig(consentManager, fallback);
    }

    /**
     * Arguments are passed in the reverse order from this method's parameters, since
     * BLEGeoHexConfig's constructor takes the fallback first.
     */
    public BLEGeoHexConfig getBLEGeoHexConfig(SharedPreferences sharedPreferences, TappointConfig fallback) {
        return new BLEGeoHexConfig(fallback, sharedPreferences);
    }
}
