package com.dorromex.ble.le;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.dorromex.ble.le.interfaces.BleScanner;
import com.dorromex.ble.le.interfaces.BleScannerListener;
import com.dorromex.ble.model.BeaconEvent;
import com.dorromex.ble.parser.interfaces.BleScannerParser;
import com.dorromex.config.ConfigManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Implementation of {@link BleScanner} for Jelly Bean versions (18) and up of Android platform.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
class BleScannerSupportImpl
        implements BluetoothAdapter.LeScanCallback, BleScanner {

    private BluetoothAdapter mBluetoothAdapter;
    private Context mContext;
    private Set<BeaconEvent> mDiscoveredBeaconEvents;
    private Handler mHandler;
    private BleScannerListener mListener;
    private BleScannerParser mParser;

    private ConfigManager mConfigManager;

    public BleScannerSupportImpl(Context context, BleScannerParser parser, ConfigManager manager) {
        mContext = context;
        mParser = parser;
        // Bound to the constructing thread's Looper, which must exist. The stop task runs on that
        // thread.
        mHandler =  new Handler();
        mDiscoveredBeaconEvents = new HashSet<>();
        mConfigManager = manager;
    }

    /**
     * Asks this scanner to start scanning for all nearby BLE devices and broadcast any parsed scan
     * results to a listener.
     */
    @Override
    public void startScanning() {
        scanLeDevice(true);
    }

    /**
     * Asks the scanner to stop the current scan. Listeners will not receive further callbacks until
     * {@link #startScanning()} is re-invoked.
     */
    @Override
    public void stopScanning() {
        scanLeDevice(false);
    }

    /**
     * Sets a listener for receiving callbacks of scanning events.
     *
     * @param listener the listener to notify.
     */
    @Override
    public void setScanListener(BleScannerListener listener) {
        mListener = listener;
    }

    /**
     * Starts or stops the scanner by reference to a boolean parameter.
     *
     * @param enable whether to enable or disable scanning.
     */
    private void scanLeDevice(boolean enable) {
        // Retried on each call until an adapter is obtained. While the adapter is null, start and
        // stop do nothing.
        initialiseLeScan(mContext);

        //only scan if Bluetooth adapter is on
        if (enable && mBluetoothAdapter != null) {
            //handler to handle the stopping of the scan after a pre-defined scan period.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mBluetoothAdapter.isEnabled()) {
                        // Skipped when Bluetooth is off, but collected events are still delivered.
                        mBluetoothAdapter.stopLeScan(BleScannerSupportImpl.this);
                    }
                    completeLeScan();
                }
            }, mConfigManager.getBLEConfig().getBeaconScanDuration());

            if(mBluetoothAdapter.isEnabled()) {
                // Uses the adapter-level LE scan call, the only one available before Lollipop.
                mBluetoothAdapter.startLeScan(this);
            }
        } else if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            // A manual stop delivers no results. A pending stop task still delivers later.
            mBluetoothAdapter.stopLeScan(this);
        }
    }

    /**
     * Receives device information whenever a device is detected by the Android device's BLE adapter
     * during scanning.
     *
     * @param device  the device detected.
     * @param rssi the rssi value of the device.
     * @param scanRecord the scan record of the device.
     * @see BluetoothAdapter#startLeScan(android.bluetooth.BluetoothAdapter.LeScanCallback)
     */
    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

        // The parser receives the raw advertisement bytes. A null result is ignored.
        BeaconEvent beaconEvent = mParser.parseDevice(device, scanRecord, rssi);

        if (beaconEvent != null) {
            // The set keeps duplicates within one scan only once.
            synchronized (mDiscoveredBeaconEvents) {
                mDiscoveredBeaconEvents.add(beaconEvent);
            }
        }
    }

    /**
     * Initialises the Bluetooth adapter. Called whenever scanning is started or stopped, until an
     * adapter has been obtained.
     *
     * @param context non nullable context reference.
     */
    private void initialiseLeScan(Context context) {
        if (mBluetoothAdapter == null) {
            BluetoothManager bluetoothManager =
                    (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager != null) {
                mBluetoothAdapter = bluetoothManager.getAdapter();
            }
        }
    }

    /**
     * Invoked when the current LE scan has completed. Passes results to appropriate listener if set.
     */
    private void completeLeScan() {
        if (mListener != null) {
            // The copy is taken before clearing. Without a listener, events carry over to the next
            // scan.
            ArrayList<BeaconEvent> events;
            synchronized (mDiscoveredBeaconEvents) {
                events = new ArrayList<>(mDiscoveredBeaconEvents);
                mDiscoveredBeaconEvents.clear();
            }
            mListener.onScanComplete(events);
        }
    }
}
