/*
 * Builds the BLE scanning and trigger objects by hand, creating new instances on every call with
 * nothing cached. The main path is getScanEventManager, which wraps a ScanEventRunnable holding an
 * ordered list of seven scan event processors plus a trigger DAO. Those processors share one
 * analytics wrapper and one time helper. Each DAO gets its datastore from
 * BleDatastoreFactory.getBleDatastore. getBleTriggerController and getBeaconNetworkDao are also
 * public for callers that need only those pieces.
 */
package com.dorromex.trigger.ble;

import android.content.Context;

import com.dorromex.persistence.sqlite.SqliteDatastore;
import com.dorromex.reporting.AnalyticsTracker;
import com.dorromex.trigger.ble.model.BleTriggerDatastoreQueryHelper;
import com.dorromex.trigger.ble.model.dao.BeaconNetworkCursorParser;
import com.dorromex.trigger.ble.model.dao.BeaconNetworkDaoImpl;
import com.dorromex.trigger.ble.model.dao.BeaconProximityEventCursorParser;
import com.dorromex.trigger.ble.model.dao.BeaconProximityEventDao;
import com.dorromex.trigger.ble.model.dao.BleDatastoreFactory;
import com.dorromex.trigger.ble.model.dao.BleTriggerDaoImpl;
import com.dorromex.trigger.ble.model.dao.BleTriggerEventCursorParser;
import com.dorromex.trigger.ble.model.dao.BleTriggerEventDao;
import com.dorromex.trigger.ble.model.dao.interfaces.BeaconNetworkDao;
import com.dorromex.trigger.ble.model.dao.interfaces.BleTriggerDao;
import com.dorromex.trigger.ble.model.dao.interfaces.IBeaconProximityEventDao;
import com.dorromex.trigger.ble.model.dao.interfaces.IBleTriggerEventDao;
import com.dorromex.trigger.ble.processor.BleTriggerDateProcessor;
import com.dorromex.trigger.ble.processor.BleTriggerEventProcessor;
import com.dorromex.trigger.ble.processor.event.BeaconNetworkEventProcessorImpl;
import com.dorromex.trigger.ble.processor.event.DwellEventProcessorImpl;
import com.dorromex.trigger.ble.processor.event.PersistenceEventProcessorImpl;
import com.dorromex.trigger.ble.processor.event.RaiseEventProcessorImpl;
import com.dorromex.trigger.ble.processor.event.RangeStateEventProcessorImpl;
import com.dorromex.trigger.ble.processor.event.ReportingEventProcessorImpl;
import com.dorromex.trigger.ble.processor.event.ScanEventManagerImpl;
import com.dorromex.trigger.ble.processor.event.ScanEventRunnable;
import com.dorromex.trigger.ble.processor.event.TimeStateEventProcessorImpl;
import com.dorromex.trigger.ble.processor.event.interfaces.ScanEventManager;
import com.dorromex.trigger.ble.processor.event.interfaces.ScanEventProcessor;
import com.dorromex.trigger.ble.stats.BleTriggerRateStatisticsCalculator;
import com.dorromex.trigger.ble.utils.DateParser;
import com.dorromex.trigger.ble.utils.ITimeHelper;
import com.dorromex.trigger.ble.utils.TimeHelperImpl;

import java.util.ArrayList;
import java.util.List;

public class BleTriggerDependencyFactory {
    /**
     * Creates a fresh DAO and controller on each call.
     */
    public BleTriggerController getBleTriggerController(Context context) {
        SqliteDatastore datastore = BleDatastoreFactory.getBleDatastore(context);
        return new BleTriggerController(getBleTriggerDao(datastore));
    }

    private SqliteDatastore getDatastore(final Context context) {
        return BleDatastoreFactory.getBleDatastore(context);
    }

    private ITimeHelper getUtcTimeHelper() {
        return new TimeHelperImpl();
    }

    /**
     * Entry point for scanning; each call assembles a new runnable and a new processor list.
     */
    public ScanEventManager getScanEventManager(final Context context) {
        return new ScanEventManagerImpl(getScanEventRunner(context));
    }

    private ScanEventRunnable getScanEventRunner(final Context context) {
        // The runnable gets its own BleTriggerDao, separate from the one given to the persistence
        // processor.
        return new ScanEventRunnable(getScanEventProcessors(context), getBleTriggerDao(BleDatastoreFactory.getBleDatastore(context)));
    }

    /**
     * The runnable receives the processors in list order: beacon network, range state, time state,
     * dwell, persistence, raise, then reporting. One wrapper instance is shared by the network,
     * dwell and reporting processors. One TimeHelperImpl is shared by the time-state and dwell
     * processors.
     */
    private List<ScanEventProcessor> getScanEventProcessors(final Context context) {
        BleTriggerDao bleTriggerDao = getBleTriggerDao(BleDatastoreFactory.getBleDatastore(context));
        TimeHelperImpl timeHelper = new TimeHelperImpl();
        IBeaconProximityEventDao beaconProximityEventDao = getBeaconProximityDao(getDatastore(context));
        BleAnalyticsWrapper wrapper = new BleAnalyticsWrapper(context, AnalyticsTracker.getInstance());

        List<ScanEventProcessor> processorList = new ArrayList<>();
        processorList.add(new BeaconNetworkEventProcessorImpl(beaconProximityEventDao, wrapper, getBeaconNetworkDao(context)));
        processorList.add(new RangeStateEventProcessorImpl());
        processorList.add(new TimeStateEventProcessorImpl(new BleTriggerDateProcessor(), timeHelper));
        processorList.add(new DwellEventProcessorImpl(wrapper, timeHelper));
        processorList.add(new PersistenceEventProcessorImpl(bleTriggerDao));
        // The raise processor gets its own event processor, which is built with a separate time
        // helper inside getScannerBleTriggerEventProcessor.
        processorList.add(new RaiseEventProcessorImpl(getScannerBleTriggerEventProcessor(context)));
        processorList.add(new ReportingEventProcessorImpl(wrapper));

        return processorList;
    }

    private BleTriggerDao getBleTriggerDao(SqliteDatastore datastore) {
        return new BleTriggerDaoImpl(datastore, new BleTriggerDatastoreQueryHelper());
    }

    private IBleTriggerEventDao getBleTriggerEventDao(SqliteDatastore datastore) {
        // The event DAO uses a DateParser inside its cursor parser when reading stored events.
        return new BleTriggerEventDao(new BleTriggerEventCursorParser(new DateParser()), datastore);
    }

    private IBeaconProximityEventDao getBeaconProximityDao(SqliteDatastore datastore) {
        return new BeaconProximityEventDao(datastore, new BeaconProximityEventCursorParser());
    }

    /**
     * The event DAO and the time helper are shared by the statistics calculator and the event
     * processor, so both work from the same DAO and time source.
     */
    private BleTriggerEventProcessor getScannerBleTriggerEventProcessor(final Context context) {
        IBleTriggerEventDao bleTriggerEventDao = getBleTriggerEventDao(getDatastore(context));
        ITimeHelper utcTimeHelper = getUtcTimeHelper();
        BleTriggerRateStatisticsCalculator statisticsCalculator = new BleTriggerRateStatisticsCalculator(bleTriggerEventDao, utcTimeHelper);
        return new BleTriggerEventProcessor(context, bleTriggerEventDao, utcTimeHelper, statisticsCalculator);
    }

    /**
     * Public so callers can get a beacon network DAO without building the rest of the scanning
     * objects. Each call creates a new DAO and a new parser.
     */
    public BeaconNetworkDao getBeaconNetworkDao(final Context context) {
        return new BeaconNetworkDaoImpl(new BeaconNetworkCursorParser(), getDatastore(context));
    }
}
