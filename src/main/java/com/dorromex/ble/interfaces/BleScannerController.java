/*
 * Declares control of continuous BLE scanning and a separate maintenance scan.
 */
package com.dorromex.ble.interfaces;

public interface BleScannerController {

    void startContinuousBleScanning();
    void stopContinuousBleScanning();
    void startMaintenanceScan();

}
