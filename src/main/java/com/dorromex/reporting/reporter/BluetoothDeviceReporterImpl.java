/*
 * Each call compares the current wall-clock time, in seconds, with the last send time stored in
 * the BLE config. Only when a full interval has passed does it store the new time through the
 * config editor and send one event through the tracker. All state lives in the injected
 * collaborators, so separate instances share the same throttle.
 */
package com.dorromex.reporting.reporter;

import android.content.Context;

import com.dorromex.config.ConfigManager;
import com.dorromex.reporting.AnalyticsTracker;
import com.dorromex.reporting.model.AnalyticsEventBuilderFactory;
import com.dorromex.reporting.model.EventType;
import com.dorromex.reporting.util.HardwareInteractionWrapper;

import java.util.concurrent.TimeUnit;

/**
 * Sends one "Bluetooth Device" telemetry event a day, telling whether Bluetooth is switched on.
 * The time of the last one is kept in the BLE config (in seconds), so the day runs across
 * restarts.
 */
public class BluetoothDeviceReporterImpl implements BluetoothDeviceReporter {

    private static final String BLUETOOTH_EVENT_NAME = "Bluetooth Device";
    private static final String PROPERTY_BLUETOOTH_ENABLED = "bluetooth_enabled";
    /**
     * This is 86400; it is compared with differences of stored seconds, so both sides must stay in
     * seconds.
     */
    private static final long REPORTING_INTERVAL_SECONDS = TimeUnit.DAYS.toSeconds(1);

    private final HardwareInteractionWrapper mHardwareInteractionWrapper;
    private final ConfigManager mConfigManager;
    private final AnalyticsTracker mAnalyticsTracker;
    private final AnalyticsEventBuilderFactory mEventBuilderFactory;
    private final Context mContext;

    public BluetoothDeviceReporterImpl(final HardwareInteractionWrapper hardwareInteractionWrapper,
                                       final ConfigManager configManager,
                                       final AnalyticsTracker analyticsTracker,
                                       final AnalyticsEventBuilderFactory eventBuilderFactory,
                                       final Context context) {
        mHardwareInteractionWrapper = hardwareInteractionWrapper;
        mConfigManager = configManager;
        mAnalyticsTracker = analyticsTracker;
        mEventBuilderFactory = eventBuilderFactory;
        mContext = context;
    }

    @Override
    public void handleBluetoothReportingEvent() {
        // Truncates toward zero, so for example 90,061,500 ms becomes 90,061 s, the same unit as
        // the stored time.
        final long nowSeconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        final long lastSeconds = mConfigManager.getBLEConfig().getLastBluetoothEventTime();
        // Example: last 1000 and now 87399 give 86399, so nothing is sent; now 87400 gives 86400,
        // so it sends. If the clock moves back, the difference is negative and nothing is sent
        // until the clock passes the old time plus a day.
        if (nowSeconds - lastSeconds < REPORTING_INTERVAL_SECONDS) {
            return;
        }
        // Stored before sending: the tracker calls back here for the event sent below.
        mConfigManager.getBLEConfigEditor().setLastBluetoothEventTime(nowSeconds).commit();

        // The builder comes fresh from the factory for each event, and the Bluetooth flag is read
        // at send time, not when the check passed.
        mAnalyticsTracker.send(mContext, mEventBuilderFactory.getAnalyticsEventBuilder(mContext)
                .setName(BLUETOOTH_EVENT_NAME)
                .setType(EventType.TELEMETRY)
                .setProperty(PROPERTY_BLUETOOTH_ENABLED, mHardwareInteractionWrapper.isBluetoothEnabled())
                .build());
    }
}
