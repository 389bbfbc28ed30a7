/*
 * Sync processor registered under type "config". On each synchronise it fetches the configuration
 * through ConfigSyncRequester. If no error came back, it hands the JSON to ConfigManager.
 */
package com.dorromex.config.sync;

import android.content.Context;

import com.dorromex.config.ConfigManager;
import com.dorromex.config.internal.DependencyFactory;
import com.dorromex.reporting.logger.Logger;
import com.dorromex.tappointauth.sync.ISyncProcessor;

import javax.inject.Inject;

class ConfigSyncProcessorImpl implements ISyncProcessor {

    private static final String SYNC_TYPE = "config";
    @Inject
    Context mContext;
    @Inject
    ConfigSyncRequester mRequester;
    /**
     * Not injected; resolveDependencies fetches it from DependencyFactory, so it stays null until
     * synchronise first runs.
     */
    private ConfigManager mConfigManager;

    @Override
    public void synchronise(String serviceToken) {
        Logger.logStandard("Config sync started");
        // Must come before the update below; it re-reads the manager from the factory on every
        // sync.
        resolveDependencies();
        ConfigSyncResultContainer container = mRequester.syncConfig();

        if (container.isSuccessful()) {
            mConfigManager.updateConfigFromResponse(container.getConfigResponse());

            Logger.logStandard("Config sync successful");
            Logger.logDetailed(container.getConfigResponse().toString());
        }
        else {
            // Failures are only logged; the container's error is not passed on and nothing is
            // retried.
            Logger.logStandard("Config sync failed");
        }
    }

    private void resolveDependencies() {
        mConfigManager = getDependencyFactory().getConfigManager(mContext);
    }

    protected DependencyFactory getDependencyFactory() {
        return DependencyFactory.getInstance();
    }

    @Override
    public String getSyncType() {
        return SYNC_TYPE;
    }

}
