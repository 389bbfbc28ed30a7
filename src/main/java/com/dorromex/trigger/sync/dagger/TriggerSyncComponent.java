/*
 * Builds the trigger sync dependency graph on top of the graph stored under key 9931 and wires it
 * into that graph's sync containers. initialise derives the trigger graph with TriggerSyncModule,
 * registers its TriggerSyncProcessor under the processor's own sync type, adds a sync key, and
 * then stores the new graph in ObjectGraphRepository.
 */
package com.dorromex.trigger.sync.dagger;

import com.dorromex.dependency.ObjectGraphRepository;
import com.dorromex.tappointauth.sync.SyncKeyContainer;
import com.dorromex.tappointauth.sync.SyncProcessorContainer;
import com.dorromex.trigger.sync.TriggerSyncProcessor;

import dagger.ObjectGraph;

public class TriggerSyncComponent {

    /**
     * String added as a sync key to the SyncKeyContainer of the base graph.
     */
    private static final String MESSAGE_TYPE_SYNC = "item_changed";

    public void initialise() {

        ObjectGraph tpAuthGraph = ObjectGraphRepository.getInstance().get(9931);
        // The processor is resolved from this graph in registerSyncProcessor, so the graph must be
        // built before that call.
        ObjectGraph triggerGraph = tpAuthGraph.plus(new TriggerSyncModule());

        registerSyncProcessor(tpAuthGraph, triggerGraph);
        registerSyncKeys(tpAuthGraph);

        // Stored only after both registrations, under the key declared by TriggerSyncModule, so
        // later lookups get the same graph whose singleton processor was registered.
        ObjectGraphRepository
                .getInstance()
                .add(TriggerSyncModule.TRIGGER_SYNC_GRAPH_KEY, triggerGraph);
    }

    private void registerSyncProcessor(ObjectGraph tpAuthGraph, ObjectGraph triggerObjectGraph) {
        SyncProcessorContainer container = tpAuthGraph.get(SyncProcessorContainer.class);
        TriggerSyncProcessor processor = triggerObjectGraph.get(TriggerSyncProcessor.class);

        container.addProcessor(processor.getSyncType(), processor);
    }

    private void registerSyncKeys(ObjectGraph tpAuthGraph) {
        tpAuthGraph.get(SyncKeyContainer.class).addSyncKey(MESSAGE_TYPE_SYNC);
    }
}
