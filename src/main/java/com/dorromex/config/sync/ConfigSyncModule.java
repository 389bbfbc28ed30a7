/*
 * Dagger module that adds the processor and requester to the auth module's graph;
 * ConfigSyncComponent stores the standalone graph under key 122.
 */
package com.dorromex.config.sync;

import com.dorromex.tappointauth.dagger.TpAuthModule;

import dagger.Module;

@Module(
        addsTo = TpAuthModule.class,
        injects = {
                ConfigSyncProcessorImpl.class,
                ConfigSyncRequester.class
        },
        complete = true
)
public class ConfigSyncModule {

    public static final int CONFIG_SYNC_GRAPH_KEY = 122;

}
