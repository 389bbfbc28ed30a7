/*
 * Declares scheduling of the next scan: regular, maintenance or immediate.
 */
package com.dorromex.ble.interfaces;

public interface ScheduleManager {

    void setNextScan();
    void setNextScanMaintenance();
    void setNextScanImmediate();
}
