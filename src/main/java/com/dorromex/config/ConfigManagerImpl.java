package com.dorromex.config;

import android.content.Context;

import com.dorromex.config.model.TapPointConfig;
import com.dorromex.config.model.dao.ConfigDao;
import com.dorromex.config.parser.ConfigParser;
import com.dorromex.utility.Parameter;

import org.json.JSONObject;

/**
 * Holds the current config and stores the one parsed from a response.
 *
 */
class ConfigManagerImpl {

    /**
     * Static, so it is shared by every instance. Every method that changes or saves the config takes it.
     */
    private static final Object LOCK = new Object();

    private Context mContext;

    private ConfigDao mConfigDao;
    private ConfigParser mConfigParser;

    private TapPointConfig mCurrentConfig;


    ConfigManagerImpl(Context context) {
        Parameter.isNotNull(context, "Parameter context must not be null.");
        mContext = context;
        // Must run before load(), because it sets mConfigDao.
        resolveDependencies();
        mCurrentConfig = mConfigDao.load();
    }

    /**
     * Replaces the current config with the one parsed from the response, and saves it.
     */
    public void storeConfigFromResponse(JSONObject beaconInfoResponse) {
        synchronized (LOCK) {
            // The parsed config replaces the current one whole.
            TapPointConfig config = mConfigParser.getConfigFromResponse(beaconInfoResponse);
            // Keep the current API key and SDK version.
            config.setApiKey(mCurrentConfig.getApiKey());
            config.setSdkVersion(mCurrentConfig.getSdkVersion());
            // Saving inside the lock keeps the stored copy matching the one in memory.
            mCurrentConfig = config;

            mConfigDao.save(mCurrentConfig);
        }
    }

    public TapPointConfig getConfig() {
        return mCurrentConfig;
    }

    public void storeApiKey(String apiKey) {
        // A null key is ignored and the previous key stays. Otherwise the shared config is changed
        // in place and saved whole.
        if (apiKey != null) {
            synchronized (LOCK) {
                mCurrentConfig.setApiKey(apiKey);
                mConfigDao.save(mCurrentConfig);
            }
        }
    }

    public void storeSdkVersion(String sdkVersion) {
        if (sdkVersion != null) {
            synchronized (LOCK) {
                mCurrentConfig.setSdkVersion(sdkVersion);
                mConfigDao.save(mCurrentConfig);
            }
        }
    }

    private void resolveDependencies() {
        DependencyFactory factory = getDependencyManager();
        mConfigDao = factory.getConfigDao(mContext);
        mConfigParser = factory.getConfigParser();
    }

    /**
     * Called from the constructor, so an override runs before any subclass fields are initialised.
     */
    protected DependencyFactory getDependencyManager() {
        return DependencyFactory.getInstance();
    }

}
