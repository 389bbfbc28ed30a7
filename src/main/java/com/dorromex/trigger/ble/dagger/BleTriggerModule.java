/*
 * Extends a Dagger object graph built from TpAuthModule with trigger bindings for the listed
 * injects classes. The caller builds the BleTriggerController and IBleTriggerParser and passes
 * them in. The constructor must run before the graph is built, because the two provider methods
 * hand back exactly the instances it stored. The sync result processor is the only binding this
 * module creates itself.
 */
package com.dorromex.trigger.ble.dagger;

import com.dorromex.persistence.sqlite.SqliteDatastore;
import com.dorromex.tappointauth.dagger.TpAuthModule;
import com.dorromex.trigger.ble.BleAnalyticsWrapper;
import com.dorromex.trigger.ble.BleTriggerController;
import com.dorromex.trigger.ble.model.IBleTriggerParser;
import com.dorromex.trigger.ble.model.dao.BleTriggerProvider;
import com.dorromex.trigger.ble.processor.BleTriggerSyncProcessor;
import com.dorromex.trigger.ble.sync.BeaconNetworkSyncProcessorImpl;
import com.dorromex.trigger.ble.sync.BeaconNetworkSyncResultProcessor;
import com.dorromex.utility.Parameter;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module(
        addsTo = TpAuthModule.class,
        injects = {
                BleTriggerProvider.class,
                BleTriggerSyncProcessor.class,
                BleAnalyticsWrapper.class,
                BeaconNetworkSyncProcessorImpl.class
        }
)
public class BleTriggerModule {

    public static final int GRAPH_KEY = 8;

    private BleTriggerController mController;
    private IBleTriggerParser mBleTriggerParser;

    // Each argument goes through Parameter.isNotNull before any field is assigned, so a null
    // argument stops construction with no field set.
    public BleTriggerModule(SqliteDatastore pSqliteDatastore,
                            IBleTriggerParser pBleTriggerParser,
                            BleTriggerController pBleTriggerController) {
        Parameter.isNotNull(pSqliteDatastore, "SqliteDatastore must not be null");
        Parameter.isNotNull(pBleTriggerParser, "BleTriggerParser must not be null");
        Parameter.isNotNull(pBleTriggerController, "BleTriggerController must not be null");
        this.mBleTriggerParser = pBleTriggerParser;
        this.mController = pBleTriggerController;
    }

    // The controller is created outside the graph, so @Singleton here only means every injection
    // point receives that same object.
    @Provides
    @Singleton
    public BleTriggerController provideTriggerController() {
        return mController;
    }

    @Provides
    @Singleton
    public IBleTriggerParser provideBleTriggerParser(){
        return mBleTriggerParser;
    }

    @Provides
    @Singleton
    public BeaconNetworkSyncResultProcessor providesBeaconNetworkSyncResultProcessor(){
        // Because of @Singleton the graph calls this at most once and reuses the result, so every
        // injection point shares one processor.
        return new BeaconNetworkSyncResultProcessor();
    }

}
