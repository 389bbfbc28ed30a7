/*
 * Builds and caches the library's collaborators behind a lazily created process-wide instance. The
 * scan controller, result notifier, schedule manager, platform and hardware helpers and the
 * device-parser list are created on first request and reused afterwards, and they keep the Context
 * from that first call. Scanners and scanner parsers are requested from the LE and parser
 * sub-factories on each call, and the config manager comes from Config every time. The controller
 * builds its own collaborators through this same singleton, so the receiver, the job service and
 * the Scanner entry point all share one controller.
 */
package com.dorromex.ble;

import android.content.Context;

import com.dorromex.ble.interfaces.BleConstraintHandler;
import com.dorromex.ble.interfaces.BleScannerController;
import com.dorromex.ble.interfaces.BleScannerResultNotifier;
import com.dorromex.ble.interfaces.ScheduleManager;
import com.dorromex.ble.le.LeDependencyFactory;
import com.dorromex.ble.le.interfaces.BleScanner;
import com.dorromex.ble.parser.ParserDependencyFactory;
import com.dorromex.ble.parser.interfaces.BleScannerParser;
import com.dorromex.ble.parser.interfaces.DeviceParser;
import com.dorromex.config.Config;
import com.dorromex.config.ConfigManager;
import com.dorromex.trigger.ble.BleTriggerDependencyFactory;
import com.dorromex.trigger.ble.processor.event.interfaces.ScanEventManager;
import com.dorromex.utility.HardwareUtil;
import com.dorromex.utility.PlatformUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The DependencyFactory class is the main factory for the library.
 * it composes instances of a number of different classes and is used by many classes in the library.
 */
public class DependencyFactory {

    private static DependencyFactory sInstance;

    private BleScannerControllerImpl mBleScannerController;
    private BleScannerResultNotifier mResultNotifier;

    private BleConstraintHandler mBleConstraintHandler;

    private ScheduleManager mScheduleManager;

    private HardwareUtil mHardwareUtil;
    private PlatformUtil mPlatformUtil;

    private List<DeviceParser> mDeviceParsers;

    private BleTriggerDependencyFactory mBleTriggerDependencyFactory;
    private LeDependencyFactory mLeDependencyFactory;
    private ParserDependencyFactory mParserDependencyFactory;

    public static DependencyFactory getInstance() {
        // The singleton is built with new sub-factories on the first call, and later calls return
        // the same object. The public constructor therefore only matters for callers that create
        // their own factory.
        if (sInstance == null) {
            sInstance = new DependencyFactory(new LeDependencyFactory(),
                    new ParserDependencyFactory(),
                    new BleTriggerDependencyFactory());
        }
        return sInstance;
    }

    /**
     * Creates the factory from its sub-factories.
     * @param leFactory - the {@link LeDependencyFactory}
     * @param parserFactory - the {@link ParserDependencyFactory}
     * @param bleTriggerFactory - the {@link BleTriggerDependencyFactory}
     */
    public DependencyFactory(LeDependencyFactory leFactory, ParserDependencyFactory parserFactory, BleTriggerDependencyFactory bleTriggerFactory) {
        mLeDependencyFactory = leFactory;
        mParserDependencyFactory = parserFactory;
        mBleTriggerDependencyFactory = bleTriggerFactory;
    }

    public ScheduleManager getScheduleManager(Context context) {
        if (mScheduleManager == null) {
            // The first Context passed in is the one the schedule manager keeps for scheduling
            // alarms and jobs.
            mScheduleManager = new ScheduleManagerImpl(context, getConfigManager(context), getPlatformUtil());
        }
        return mScheduleManager;
    }

    public BleScannerResultNotifier getBleScannerNotifier(Context context) {
        if (mResultNotifier == null) {
            mResultNotifier = new BleScannerResultNotifierImpl(getScanEventProcessor(context));
        }
        return mResultNotifier;
    }

    public BleScanner getBleScanner(Context context) {
        // Not cached here; whether each call yields a new scanner depends on the LE sub-factory.
        return mLeDependencyFactory.getBleScanner(context, getBleScannerParser(), getConfigManager(context));
    }

    public BleScanner getBleManualScanner(Context context) {
        return mLeDependencyFactory.getBleManualScanner(context, getBleScannerParser(), getConfigManager(context));
    }

    public BleScannerParser getBleScannerParser() {
        return mParserDependencyFactory.getBleScannerParser(getDeviceParsers());
    }

    private List<DeviceParser> getDeviceParsers() {
        // Parser order is fixed as Apple then Eddystone. The list is built once and passed to
        // every BleScannerParser requested.
        if (mDeviceParsers == null) {
            mDeviceParsers = new ArrayList<>();
            mDeviceParsers.add(mParserDependencyFactory.getAppleParser());
            mDeviceParsers.add(mParserDependencyFactory.getEddystoneParser());
        }
        return mDeviceParsers;
    }

    PlatformUtil getPlatformUtil() {
        if (mPlatformUtil == null) {
            mPlatformUtil = new PlatformUtil();
        }
        return mPlatformUtil;
    }

    HardwareUtil getHardwareUtil() {
        if (mHardwareUtil == null) {
            mHardwareUtil = new HardwareUtil();
        }
        return mHardwareUtil;
    }

    private ScanEventManager getScanEventProcessor(Context context) {
        return mBleTriggerDependencyFactory.getScanEventManager(context);
    }

    public ConfigManager getConfigManager(Context context) {
        return Config.getConfigManager(context);
    }

    public BleScannerController getScannerController(Context context) {
        if (mBleScannerController == null) {
            // Constructing the controller calls back into getInstance for its dependencies, so a
            // controller built through a non-singleton factory is still wired from the singleton.
            mBleScannerController = new BleScannerControllerImpl(context);
        }
        return mBleScannerController;
    }
}
