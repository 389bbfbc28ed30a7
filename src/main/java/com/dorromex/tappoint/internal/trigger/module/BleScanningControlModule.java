/*
 * Defines the start and stop scanning controls offered to callers.
 */
package com.dorromex.tappoint.internal.trigger.module;

public interface BleScanningControlModule {

    void startScanning();

    void stopScanning();

}
