package com.dorromex.ble.interfaces;

/**
 * Interface for class ble scanner to begin or stop the scanning process.
 */
public interface BleScannerStateController {

    /**
     * Implementations begin scanning here, and stopScanning ends the process.
     */
    void startScanning();
    void stopScanning();

}
