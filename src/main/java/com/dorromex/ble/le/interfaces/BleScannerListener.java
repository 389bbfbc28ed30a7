/*
 * Callback that receives the beacon events collected by one scan.
 */
package com.dorromex.ble.le.interfaces;

import com.dorromex.ble.model.BeaconEvent;

import java.util.List;

public interface BleScannerListener {
	void onScanComplete(List<BeaconEvent> beaconData);
}
