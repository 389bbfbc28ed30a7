package com.dorromex.ble.le.interfaces;

/**
 * Definition of the API that Bluetooth low energy scanner should make publicly available
 */
public interface BleScanner {
	void startScanning();

	void stopScanning();

	/**
	 * The listener receives the results of each scan through onScanComplete.
	 */
	void setScanListener(BleScannerListener scanListener);

}
