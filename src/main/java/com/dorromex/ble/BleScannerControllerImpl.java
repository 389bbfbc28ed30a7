/*
 * Decides whether and how BLE scanning runs. Every start or stop first checks that the platform
 * supports BLE scanning and that location permission is held. It then records the adapter's
 * current on/off state in the BLE config and hands off to one of two scanners, chosen by whether
 * the platform supports continuous scanning. The low-power scanner reports back to this class and
 * the manual one to an inner listener, and in both cases the results go to the result notifier.
 * Only a completed low-power scan leads to a maintenance scan being scheduled.
 */
package com.dorromex.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.util.Log;

import com.dorromex.ble.interfaces.BleScannerController;
import com.dorromex.ble.interfaces.BleScannerResultNotifier;
import com.dorromex.ble.interfaces.ScheduleManager;
import com.dorromex.ble.le.interfaces.BleScanner;
import com.dorromex.ble.le.interfaces.BleScannerListener;
import com.dorromex.ble.model.BeaconEvent;
import com.dorromex.config.ConfigManager;
import com.dorromex.utility.PlatformUtil;

import java.util.List;

/**
 * The BleScannerControllerImpl controls all BLE activity and availability of scanning
 */
class BleScannerControllerImpl implements BleScannerController, BleScannerListener {

    public static final String API_WARNING = "Android level 18 or over required for scanning BLE beacons";
    public static final String PERMISSION_WARNING = "Location permission required for scanning BLE beacons";

    private static final String TAG = BleScannerControllerImpl.class.getSimpleName();

    /**
     * Kept for the location-permission check in canScan; the other collaborators only see the
     * Context at construction.
     */
    private final Context mContext;
    private ConfigManager mConfigManager;

    private ScheduleManager mScheduleManager;

    /**
     * Used where continuous scanning is supported; its results arrive in this object's
     * onScanComplete.
     */
    private BleScanner mLowPowerScanner;
    /**
     * Used for maintenance scans and as the fallback where continuous scanning is unsupported. Its
     * results go through BleManualScannerListener, which never schedules maintenance.
     */
    private BleScanner mManualScanner;

    private BleScannerResultNotifier mNotifier;

    private PlatformUtil mPlatformUtil;

    BleScannerControllerImpl(Context context) {
        mContext = context;
        resolveDependencies(context);
    }

    @Override
    public void startMaintenanceScan() {
        // A maintenance scan always uses the manual scanner, even on platforms that support
        // continuous scanning.
        if (canScan()) {
            updateBluetoothState();
            startScanIfEnabled(mManualScanner);
        }
    }

    @Override
    public void startContinuousBleScanning() {
        if (canScan()) {
            updateBluetoothState();
            if (mPlatformUtil.supportsContinuousBleScanning()) {
                startScanIfEnabled(mLowPowerScanner);
            } else {
                startScanIfEnabled(mManualScanner);
            }
        }
        // This runs even when canScan is false, so the next scan is still requested from the
        // schedule manager and a later attempt can succeed once support or permission changes.
        mScheduleManager.setNextScan();
    }

    @Override
    public void stopContinuousBleScanning() {
        if (canScan()) {
            updateBluetoothState();
            if (mPlatformUtil.supportsContinuousBleScanning()) {
                stopScanIfEnabled(mLowPowerScanner);
            } else {
                stopScanIfEnabled(mManualScanner);
            }
        }
    }

    @Override
    public void onScanComplete(List<BeaconEvent> beaconEvents) {
        mNotifier.notifyListeners(beaconEvents);

        if (mPlatformUtil.supportsContinuousBleScanning()) {
            mScheduleManager.setNextScanMaintenance();
        }
    }

    /**
     * Returns false with a logged warning when BLE scanning is unsupported or location permission
     * is missing. The support check comes first, so a device failing both checks logs only the API
     * warning.
     */
    private boolean canScan() {
        boolean canScan = false;
        if (!mPlatformUtil.supportsBleScanning()) {
            Log.w(TAG, API_WARNING);

            // TODO find another way of discovering beacons on non LE supported devices

        } else // if permission not granted
            if (!mPlatformUtil.hasLocationPermission(mContext)) {
                Log.w(TAG, PERMISSION_WARNING);

            } else {
                canScan = true;
            }
        return canScan;
    }

    private synchronized void startScanIfEnabled(BleScanner scanner) {
        // All three config flags must be true: the scanning flag set by the state controller, the
        // Bluetooth flag just written by updateBluetoothState, and the beacon-scanning flag.
        boolean enabled = mConfigManager.getBLEConfig().isScanningEnabled();
        boolean bluetoothEnabled = mConfigManager.getBLEConfig().isBluetoothEnabled();
        boolean beaconScanningEnabled = mConfigManager.getBLEConfig().isBeaconScanningEnabled();
        if (enabled && bluetoothEnabled && beaconScanningEnabled) {
            scanner.startScanning();
        }
    }

    private synchronized void stopScanIfEnabled(BleScanner scanner) {
        // Stopping ignores the config flags, so once canScan passes a stop request always reaches
        // the scanner.
        scanner.stopScanning();
    }

    private void resolveDependencies(Context context) {
        DependencyFactory dependencyManager = getDependencyManager();
        mNotifier = dependencyManager.getBleScannerNotifier(context);
        mScheduleManager = dependencyManager.getScheduleManager(context);
        mConfigManager = dependencyManager.getConfigManager(context);

        mLowPowerScanner = dependencyManager.getBleScanner(context);
        // Low-power results route back into onScanComplete on this object, which adds maintenance
        // scheduling on top of notifying.
        mLowPowerScanner.setScanListener(this);

        mManualScanner = dependencyManager.getBleManualScanner(context);
        mManualScanner.setScanListener(new BleManualScannerListener());

        mPlatformUtil = dependencyManager.getPlatformUtil();
    }

    private boolean isBluetoothEnabled() {
        boolean result = false;
        BluetoothAdapter adapter = getBluetoothAdapter();
        // A missing adapter, as on hardware without Bluetooth, counts as disabled.
        if (adapter != null && adapter.isEnabled()) {
            result = true;
        }
        return result;
    }

    /**
     * @return BluetoothAdapter
     */
    protected BluetoothAdapter getBluetoothAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * @return the DependencyFactory
     */
    protected DependencyFactory getDependencyManager() {
        return DependencyFactory.getInstance();
    }

    private void updateBluetoothState() {
        // This is committed before a scanner is picked, so startScanIfEnabled reads the fresh
        // Bluetooth flag.
        mConfigManager.getBLEConfigEditor().setBluetoothEnabled(isBluetoothEnabled()).commit();
    }

    class BleManualScannerListener implements BleScannerListener {

        @Override
        public void onScanComplete(List<BeaconEvent> beaconEvents) {
            mNotifier.notifyListeners(beaconEvents);
        }

    }

}
