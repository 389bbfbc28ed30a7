package com.dorromex.ble;

/**
 * The BleScannerConstants class is the constants to be used through the BLE library in certain places. e.g. action
 * names to be passed in intents.
 */
public final class BleScannerConstants {

    /**
     * Pending alarms carry these strings, and the receiver matches them with equals, so changing a
     * value stops older alarms from being recognised.
     */
    static final String ACTION_PERFORM_SCAN = "com.dorromex.ble.scanner.ACTION_PERFORM_SCAN";
    static final String ACTION_PERFORM_IMMEDIATE_SCAN = "com.dorromex.ble.scanner.ACTION_PERFORM_IMMEDIATE_SCAN";
    static final String ACTION_PERFORM_MAINTENANCE_SCAN = "com.dorromex.ble.scanner.ACTION_MAINTENANCE_WINDOW";

    private BleScannerConstants() {
        // Utility class
    }
}
