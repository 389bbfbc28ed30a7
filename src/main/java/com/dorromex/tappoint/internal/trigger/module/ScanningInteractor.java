/*
 * Defines starting and stopping the search for BLE triggers.
 */
package com.dorromex.tappoint.internal.trigger.module;

public interface ScanningInteractor {

    void startScanningForTriggers();

    void stopScanningForTriggers();

}
