package com.dorromex.ble.interfaces;

/**
 * Interface for objects that start constrained ble scanning.
 */
public interface BleConstraintHandler {

    /**
     * Instructs the handler to begin the constraining and scanning process.
     */
    void startScanConstraining();

}
