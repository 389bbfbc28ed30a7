/*
 * Sets up BLE trigger storage and wires its dependencies into the app-wide ObjectGraphRepository.
 * initialise creates the datastore with the trigger, trigger event, proximity event and beacon
 * network models, then records an initialised flag in shared preferences. It then builds a Dagger
 * graph from BleTriggerModule and registers sync processors with containers taken from graphs that
 * must already be in the repository. It therefore has to run after the trigger sync graph and the
 * graph stored under key 9931 have been added.
 */
package com.dorromex.trigger.ble;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.dorromex.dependency.ObjectGraphRepository;
import com.dorromex.persistence.sqlite.SqliteDatastore;
import com.dorromex.tappointauth.sync.SyncKeyContainer;
import com.dorromex.tappointauth.sync.SyncProcessorContainer;
import com.dorromex.trigger.ble.dagger.BleTriggerModule;
import com.dorromex.trigger.ble.model.AbstractBleTrigger;
import com.dorromex.trigger.ble.model.BeaconNetwork;
import com.dorromex.trigger.ble.model.BeaconProximityEvent;
import com.dorromex.trigger.ble.model.BleTriggerEvent;
import com.dorromex.trigger.ble.model.BleTriggerType;
import com.dorromex.trigger.ble.model.IBleTriggerParser;
import com.dorromex.trigger.ble.model.dao.BleDatastoreFactory;
import com.dorromex.trigger.ble.processor.BleTriggerSyncProcessor;
import com.dorromex.trigger.ble.sync.BeaconNetworkSyncProcessorImpl;
import com.dorromex.trigger.sync.TriggerProcessorContainer;
import com.dorromex.trigger.sync.dagger.TriggerSyncModule;

import dagger.ObjectGraph;

public class BleTriggerComponent {

    /**
     * The preferenceKey for the preference database
     */
    public static final String PREFERENCES = "ble.trigger.database";

    /**
     * The key to check whether the database has initialised
     */
    public static final String BLE_TRIGGER_INIT_ID = "ble.trigger.init.id";
    /**
     * The sync key added to the SyncKeyContainer. INITIALISATION_DEFAULT is the value written
     * under BLE_TRIGGER_INIT_ID.
     */
    private static final String MESSAGE_TYPE_SYNC = "item_changed";
    private static final int INITIALISATION_DEFAULT = 1;

    /**
     * Creates the BLE Trigger database and registers the Triggers
     *
     * @param context          Context
     * @param bleTriggerParser IBleTriggerParser for the BLE triggers
     */
    public void initialise(Context context, IBleTriggerParser bleTriggerParser,
                           Class<? extends AbstractBleTrigger> bleTriggerClazz) {

        // The caller's concrete trigger class is registered alongside the three fixed models, so
        // all four model classes are passed to the datastore.
        BleDatastoreFactory factory = new BleDatastoreFactory();
        factory.addModel(bleTriggerClazz).addModel(BleTriggerEvent.class)
                .addModel(BeaconProximityEvent.class)
                .addModel(BeaconNetwork.class);

        SqliteDatastore datastore = factory.getBleDatastoreWithClasses(context);
        // Requests a writable database immediately, before the preference flag is written and
        // before any DAO or controller is created.
        datastore.getWritableDatabase();

        saveDatabaseInitialised(context);
        // The controller gets its datastore through the static
        // BleDatastoreFactory.getBleDatastore, not from the datastore instance built above.
        BleTriggerController bleTriggerController = new BleTriggerDependencyFactory().getBleTriggerController(context);
        BleTriggerModule module = new BleTriggerModule(datastore, bleTriggerParser, bleTriggerController);
        ObjectGraph graph = ObjectGraph.create(module);
        // The graph is stored in the repository before it is used below to inject the two
        // processors.
        ObjectGraphRepository.getInstance().add(8, graph);

        // Two separate processor instances, both injected from the same graph, so iBeacon and
        // Eddystone sync each have their own object registered under their own type.
        BleTriggerSyncProcessor ibeaconSyncProcessor = new BleTriggerSyncProcessor();
        BleTriggerSyncProcessor eddystoneSyncProcessor = new BleTriggerSyncProcessor();
        graph.inject(ibeaconSyncProcessor);
        graph.inject(eddystoneSyncProcessor);

        // Requires the trigger sync graph to be present in the repository already.
        TriggerProcessorContainer processorContainer = ObjectGraphRepository.getInstance().get(TriggerSyncModule.TRIGGER_SYNC_GRAPH_KEY)
                .get(TriggerProcessorContainer.class);

        processorContainer.addProcessor(BleTriggerType.EDDYSTONE.getType(), eddystoneSyncProcessor);
        processorContainer.addProcessor(BleTriggerType.IBEACON.getType(), ibeaconSyncProcessor);

        ObjectGraphRepository.getInstance().add(8, graph);

        registerBeaconNetworkSyncProcessor(module);
    }

    private void registerBeaconNetworkSyncProcessor(BleTriggerModule bleTriggerModule) {
        ObjectGraph tappointAuthGraph = ObjectGraphRepository.getInstance().get(9931);
        // plus builds a child graph that can supply bindings from both the existing graph and the
        // BLE module. The beacon network processor is taken from this child graph.
        ObjectGraph bleObjectGraph = tappointAuthGraph.plus(bleTriggerModule);

        SyncProcessorContainer processorContainer = tappointAuthGraph.get(SyncProcessorContainer.class);
        // Registers the processor under the name beacon_network and adds item_changed to the
        // shared sync keys.
        processorContainer.addProcessor("beacon_network",
                bleObjectGraph.get(BeaconNetworkSyncProcessorImpl.class));

        SyncKeyContainer syncKeyContainer = tappointAuthGraph.get(SyncKeyContainer.class);
        syncKeyContainer.addSyncKey(MESSAGE_TYPE_SYNC);
    }

    /**
     * Writes to the shared preferences that the database has been initialised
     *
     * @param context Context
     */
    private void saveDatabaseInitialised(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        // apply() writes the change asynchronously, so the flag may not be on disk yet when
        // initialise continues.
        editor.putInt(BLE_TRIGGER_INIT_ID, INITIALISATION_DEFAULT).apply();
    }
}
