/*
 * Acts as the public start/stop switch for scanning. Starting registers a config observer once,
 * sets the scanning-enabled flag and starts continuous scanning. Stopping clears the flag and
 * stops scanning but leaves the observer registered. The observer starts or stops scanning only
 * when the beacon-scanning flag flips.
 */
package com.dorromex.ble;

import com.dorromex.ble.interfaces.BleScannerController;
import com.dorromex.ble.interfaces.BleScannerStateController;
import com.dorromex.config.ConfigManager;
import com.dorromex.config.ConfigObserver;

/**
 * The BleScannerStateControllerImpl class is the controller for the state of the scanning mechanism for the library.
 */
class BleScannerStateControllerImpl implements BleScannerStateController {

    private BleScannerController mScannerController;
    private ConfigManager mConfigManager;

    private BLEStateObserver mBleStateObserver;

    BleScannerStateControllerImpl(BleScannerController scannerController, ConfigManager configManager) {
        mScannerController = scannerController;
        mConfigManager = configManager;
    }

    @Override
    public void startScanning() {
        registerConfigObserver();
        // The flag is committed before starting, because the controller's startScanIfEnabled
        // refuses to scan while it is false.
        mConfigManager.getBLEConfigEditor().setScanningEnabled(true).commit();
        mScannerController.startContinuousBleScanning();
    }

    @Override
    public void stopScanning() {
        mConfigManager.getBLEConfigEditor().setScanningEnabled(false).commit();
        mScannerController.stopContinuousBleScanning();
    }

    private void registerConfigObserver() {
        // This guard keeps repeated startScanning calls from adding duplicate observers, each of
        // which would react to every config change.
        if (mBleStateObserver != null) {
            return;
        }
        mBleStateObserver = new BLEStateObserver();
        mConfigManager.getConfigObservable().addObserver(mBleStateObserver);
     }

    class BLEStateObserver implements ConfigObserver {

        /**
         * Seeded when the observer is created, so only flag changes after the first startScanning
         * call trigger a start or stop.
         */
        private boolean lastBeaconScanningState = mConfigManager.getBLEConfig().isBeaconScanningEnabled();

        @Override
        public void update(ConfigManager object) {

            boolean currentBeaconScanningState = mConfigManager.getBLEConfig().isBeaconScanningEnabled();

            if (currentBeaconScanningState != lastBeaconScanningState) {
                lastBeaconScanningState = currentBeaconScanningState;
                if (lastBeaconScanningState) {
                    mScannerController.startContinuousBleScanning();
                } else {
                    mScannerController.stopContinuousBleScanning();
                }
            }
        }
    }

}
