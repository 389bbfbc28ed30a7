package com.dorromex.reporting.reporter;

/**
 * Reports the state of the device's Bluetooth now and then, alongside the other analytics events.
 */
public interface BluetoothDeviceReporter {

    // called for every analytics event; sends a Bluetooth event when one is due
    void handleBluetoothReportingEvent();
}
