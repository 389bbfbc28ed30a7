/*
 * Turns incoming broadcasts into scanner actions. Each received intent first fetches the shared
 * scan controller and schedule manager from the DependencyFactory singleton, and the intent's
 * action then picks what runs. Scan, immediate-scan and Bluetooth state-change actions restart
 * continuous scanning. Boot completion does the same and also queues an immediate follow-up scan.
 * The maintenance action runs a one-off maintenance scan, and any other action is ignored.
 */
package com.dorromex.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorromex.ble.interfaces.BleScannerController;
import com.dorromex.ble.interfaces.ScheduleManager;

/**
 * The BleScannerBroadcastReceiver class is a {@link BroadcastReceiver} that receives an intent into the app
 * and disseminates that intent to waiting components to handle properly.
 */
public class BleScannerBroadcastReceiver extends BroadcastReceiver {

    private BleScannerController mScannerController;
    private ScheduleManager mScheduleManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            // Dependencies are fetched here on every receive rather than in a constructor, because
            // the Context needed to build them only arrives with the broadcast.
            resolveDependencies(context);

            String action = intent.getAction();
            if (BleScannerConstants.ACTION_PERFORM_SCAN.equals(action) ||
                    BleScannerConstants.ACTION_PERFORM_IMMEDIATE_SCAN.equals(action) ||
                    BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {

                mScannerController.startContinuousBleScanning();

            } else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
                mScannerController.startContinuousBleScanning();
                // This also requests a scan under a separate job id with the two-minute delay, so
                // the first scan after boot need not wait for the hourly one.
                mScheduleManager.setNextScanImmediate();

            } else if (BleScannerConstants.ACTION_PERFORM_MAINTENANCE_SCAN.equals(action)) {
                mScannerController.startMaintenanceScan();
            }
        }
    }

    /**
     * @return the DependencyFactory
     */
    protected DependencyFactory getDependencyFactory() {
        return DependencyFactory.getInstance();
    }

    private void resolveDependencies(Context context) {
        DependencyFactory dependencyFactory = getDependencyFactory();
        mScheduleManager = dependencyFactory.getScheduleManager(context);
        mScannerController = dependencyFactory.getScannerController(context);
    }
}
