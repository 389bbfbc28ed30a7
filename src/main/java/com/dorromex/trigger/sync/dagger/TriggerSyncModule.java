/*
 * Declares the trigger sync bindings that are layered on top of a graph built from TpAuthModule.
 * The injects list names the classes this graph may construct or inject. Three singleton providers
 * create the processor container, the parser and the notifier.
 */
package com.dorromex.trigger.sync.dagger;

import com.dorromex.tappointauth.dagger.TpAuthModule;
import com.dorromex.trigger.sync.TriggerProcessorContainer;
import com.dorromex.trigger.sync.TriggerSyncNotifier;
import com.dorromex.trigger.sync.TriggerSyncProcessor;
import com.dorromex.trigger.sync.TriggerSyncRequester;
import com.dorromex.trigger.sync.TriggerSyncResultProcessor;
import com.dorromex.trigger.sync.model.ITriggerParser;
import com.dorromex.trigger.sync.model.TriggerParser;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

/**
 * addsTo ties this module to graphs extended from a TpAuthModule graph, which matches the plus
 * call in TriggerSyncComponent.
 */
@Module(
        injects = {
                TriggerSyncRequester.class,
                TriggerProcessorContainer.class,
                TriggerSyncProcessor.class,
                TriggerSyncResultProcessor.class,
                TriggerSyncNotifier.class
        },
        addsTo = TpAuthModule.class
)
public class TriggerSyncModule {

    // Key under which TriggerSyncComponent stores the extended graph in ObjectGraphRepository.
    public static int TRIGGER_SYNC_GRAPH_KEY = 23;

    @Provides
    @Singleton
    TriggerProcessorContainer providiesTriggerProcessorContainer() {
        return new TriggerProcessorContainer();
    }

    @Provides
    @Singleton
    ITriggerParser providesParser() {
        return new TriggerParser();
    }

    @Provides
    @Singleton
    TriggerSyncNotifier providesNotifier() {
        return new TriggerSyncNotifier();
    }
}
