/*
 * Chooses and caches BleScanner implementations by platform version, in two independent slots. The
 * regular slot gets the low-power scanner on Lollipop and up. The manual slot gets a scanner that
 * stops after a configured duration. On API 18 to 20 each slot gets its own adapter-callback
 * scanner, and below that a no-op stub. Each slot is built on the first call and reused
 * afterwards.
 */
package com.dorromex.ble.le;

import android.content.Context;
import android.os.Build;

import com.dorromex.ble.TimeHelperImpl;
import com.dorromex.ble.le.interfaces.BleScanner;
import com.dorromex.ble.parser.interfaces.BleScannerParser;
import com.dorromex.config.ConfigManager;
import com.dorromex.utility.Parameter;

public class LeDependencyFactory {
    public static final int ANDROID_VERSION_CODE_LOLLIPOP = Build.VERSION_CODES.LOLLIPOP;
    private static final int ANDROID_VERSION_CODE_JELLYBEAN = Build.VERSION_CODES.JELLY_BEAN_MR2;

    private BleScanner mBleScanner;
    private BleScanner mBleManualScanner;

    /**
     * Retrieves the {@code BleScanner} for the running platform version, creating it with the given
     * context on first use.
     *
     * @param context the context
     * @return a {@link BleScanner} instance with injected context.
     */
    public BleScanner getBleScanner(Context context, BleScannerParser parser, ConfigManager manager){
        Parameter.isNotNull(context, "Parameter context must not be null.");
        Parameter.isNotNull(parser, "Parameter bleScannerParser must not be null.");
        Parameter.isNotNull(manager, "Parameter configManager must not be null.");

        // Only the first call's context, parser and manager are used, and later arguments are
        // ignored once the slot is filled. Example: on API 19 the Lollipop test fails, and 19 >=
        // 18 picks the support scanner.
        if (mBleScanner == null) {
            if (Build.VERSION.SDK_INT >= ANDROID_VERSION_CODE_LOLLIPOP) {
                // Each low-power scanner gets a system clock helper. It uses this to hold back
                // results until the configured scan interval has passed since the last batch.
                mBleScanner = new BleScannerLowPowerImpl(context, parser, manager, new TimeHelperImpl());
            } else if (Build.VERSION.SDK_INT >= ANDROID_VERSION_CODE_JELLYBEAN) {
                mBleScanner = new BleScannerSupportImpl(context, parser, manager);
            } else {
                mBleScanner = new BleScannerStubImpl();
            }
        }
        return mBleScanner;
    }

    public BleScanner getBleManualScanner(Context context, BleScannerParser parser, ConfigManager manager) {
        Parameter.isNotNull(context, "Parameter context must not be null.");
        Parameter.isNotNull(parser, "Parameter bleScannerParser must not be null.");
        Parameter.isNotNull(manager, "Parameter configManager must not be null.");

        if (mBleManualScanner == null) {
            if (Build.VERSION.SDK_INT >= ANDROID_VERSION_CODE_LOLLIPOP) {
                // This scanner uses low-latency scanning and delivers results once per configured
                // scan duration.
                mBleManualScanner = new BleScannerManualImpl(context, parser, manager);
            } else if (Build.VERSION.SDK_INT >= ANDROID_VERSION_CODE_JELLYBEAN) {
                mBleManualScanner = new BleScannerSupportImpl(context, parser, manager);
            } else {
                mBleManualScanner = new BleScannerStubImpl();
            }
        }
        return mBleManualScanner;
    }
}
