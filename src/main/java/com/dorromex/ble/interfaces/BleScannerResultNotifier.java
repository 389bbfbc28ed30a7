/*
 * Declares delivery of one batch of beacon events to listeners.
 */
package com.dorromex.ble.interfaces;

import com.dorromex.ble.model.BeaconEvent;

import java.util.List;

public interface BleScannerResultNotifier {

    void notifyListeners(List<BeaconEvent> beaconEvents);
}
