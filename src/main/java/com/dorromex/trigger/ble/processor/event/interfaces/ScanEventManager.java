package com.dorromex.trigger.ble.processor.event.interfaces;

import com.dorromex.ble.model.BeaconEvent;

import java.util.List;

/**
 * This interface dictates a class should be created responsible for the orchestration of all aspects related
 * to an individual beacon scan event.
 */
public interface ScanEventManager {
    /**
     * Receives all beacon events from one scan as a single list.
     */
    void handleScanEvent(List<BeaconEvent> beaconEvents);
}
