package com.dorromex.config.sync;

import com.dorromex.dependency.ObjectGraphRepository;
import com.dorromex.tappointauth.sync.SyncKeyContainer;
import com.dorromex.tappointauth.sync.SyncProcessorContainer;

import dagger.ObjectGraph;

public class ConfigSyncComponent {

    private static final String MESSAGE_TYPE_SYNC = "item_changed";

    /**
     * Registers the config sync processor and sync key with the auth graph and stores this module's graph.
     */
    public void initialise() {
        Object module = new ConfigSyncModule();
        // localGraph holds only this module and is the graph stored under key 122. The processor
        // below comes from the auth graph extended with this module, where its Context and
        // RequesterWrapper bindings live.
        ObjectGraph localGraph = ObjectGraph.create(module);
        // 9931 is the key of the auth module's graph
        ObjectGraph moduleGraph = ObjectGraphRepository.getInstance().get(9931).plus(module);

        ObjectGraph tapPointGraph = ObjectGraphRepository.getInstance().get(9931);

        SyncProcessorContainer container = tapPointGraph.get(SyncProcessorContainer.class);
        ConfigSyncProcessorImpl configSyncProcessor = moduleGraph.get(ConfigSyncProcessorImpl.class);
        container.addProcessor(configSyncProcessor.getSyncType(), configSyncProcessor);

        tapPointGraph.get(SyncKeyContainer.class).addSyncKey(MESSAGE_TYPE_SYNC);

        ObjectGraphRepository.getInstance().add(ConfigSyncModule.CONFIG_SYNC_GRAPH_KEY, localGraph);
    }
}
