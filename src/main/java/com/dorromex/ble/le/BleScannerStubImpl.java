/*
 * A BleScanner whose methods all do nothing. The factory returns it below API 18, so callers there
 * never receive scan results.
 */
package com.dorromex.ble.le;

import com.dorromex.ble.le.interfaces.BleScanner;
import com.dorromex.ble.le.interfaces.BleScannerListener;

class BleScannerStubImpl implements BleScanner {

    public BleScannerStubImpl() {

    }

    /**
     * Has no effect.
     */
    @Override
    public void startScanning() {

    }

    /**
     * Has no effect.
     */
    @Override
    public void stopScanning() {

    }

    /**
     * Has no effect.
     */
    @Override
    public void setScanListener(BleScannerListener listener){

    }
}
