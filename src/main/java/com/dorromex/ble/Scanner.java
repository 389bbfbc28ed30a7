package com.dorromex.ble;

import android.content.Context;

import com.dorromex.ble.interfaces.BleScannerStateController;

/**
 * The Scanner represents a simple instance/channel for interacting with the BLE scanner.
 * Use this instance to start and stop scanning.
 */
public class Scanner {

    private static BleScannerStateController sInstance;

    /**
     * Built once, so later context arguments are ignored. It wraps the same shared controller that
     * the receiver and job service use.
     */
    public static BleScannerStateController getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BleScannerStateControllerImpl(
                    DependencyFactory.getInstance().getScannerController(context),
                    DependencyFactory.getInstance().getConfigManager(context));
        }
        return sInstance;
    }
}
