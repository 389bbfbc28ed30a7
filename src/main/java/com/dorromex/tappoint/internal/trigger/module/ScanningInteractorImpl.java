/*
 * Adapts the scanner state controller to the ScanningInteractor interface, passing each start and
 * stop request straight through and keeping no state of its own.
 */
package com.dorromex.tappoint.internal.trigger.module;

import com.dorromex.ble.interfaces.BleScannerStateController;
import com.dorromex.utility.Parameter;

public class ScanningInteractorImpl implements ScanningInteractor {

    private BleScannerStateController mScannerStateController;

    /**
     * The controller is checked for null, since every call is forwarded to it.
     */
    public ScanningInteractorImpl(BleScannerStateController scanStateController) {
        Parameter.isNotNull(scanStateController, "Parameter scanStateController must not be null.");
        mScannerStateController = scanStateController;
    }

    @Override
    public void startScanningForTriggers() {
        mScannerStateController.startScanning();
    }

    @Override
    public void stopScanningForTriggers() {
        mScannerStateController.stopScanning();
    }

}
