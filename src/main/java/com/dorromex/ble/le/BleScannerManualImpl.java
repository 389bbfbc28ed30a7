package com.dorromex.ble.le;

import android.Manifest;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import androidx.core.content.ContextCompat;
import android.util.Log;

import com.dorromex.ble.le.interfaces.BleScanner;
import com.dorromex.ble.le.interfaces.BleScannerListener;
import com.dorromex.ble.model.BeaconEvent;
import com.dorromex.ble.parser.interfaces.BleScannerParser;
import com.dorromex.config.ConfigManager;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Lollipop scanner running a low-latency scan for a fixed configured duration. It then stops and
 * passes everything collected to the listener.
 */
@TargetApi(21)
class BleScannerManualImpl extends ScanCallback implements BleScanner {

    private static final String TAG = 
BleScannerManualImpl.class.getName();

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothLeScanner mLeScanner;
    private ScanSettings mScanSetting;
    private Handler mHandler;
    private Set<BeaconEvent> mDiscoveredBeaconEvents;
    private AbstractList<ScanFilter> mScanFilters;
    private Context mContext;
    private BleScannerListener mListener;
    private BleScannerParser mParser;

    private ConfigManager mConfigManager;

    public BleScannerManualImpl(Context context, BleScannerParser parser, ConfigManager manager) {
        mContext = context;
        mParser = parser;
        mScanSetting = getScanBuild();
        mScanFilters = new ArrayList<>();
        // The no-argument Handler binds to the constructing thread's Looper, so this must be
        // created on a thread that has one. The stop task runs there.
        mHandler = new Handler();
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
     * Receives device information whenever a device is detected by the Android device's BLE adapter
     * during scanning.
     *
     * @see BluetoothLeScanner#startScan(java.util.List, ScanSettings, ScanCallback)
     */
    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        super.onScanResult(callbackType, result);

        ScanRecord scanRecord = result.getScanRecord();
        if (scanRecord == null) {
            // A result without a scan record has no bytes to parse and is skipped.
            return;
        }

        BeaconEvent beaconEvent = mParser.parseDevice(result.getDevice(),
                scanRecord.getBytes(), result.getRssi());

        // If a beacon is parsed, add it to the list of detections.
        if(beaconEvent != null) {
            // The set keeps duplicate detections within one scan only once.
            mDiscoveredBeaconEvents.add(beaconEvent);
        }
    }

    /**
     * Starts or stops the scanner by reference to a boolean parameter. Also takes care of
     * initialising the scanner before the scan starts.
     *
     * @param enable whether to enable or disable scanning.
     */
    private void scanLeDevice(boolean enable) {
        initialiseLeScanner(mContext);

        //only scan if Bluetooth adapter is on
        if (enable && mLeScanner != null) {
            //handler to handle the stopping of the scan after a pre-defined scan period.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // stopScan is skipped when Bluetooth is off, but collected events are still
                    // delivered.
                    if (mBluetoothAdapter.isEnabled()) {
                        mLeScanner.stopScan(BleScannerManualImpl.this);
                    }
                    completeLeScan();
                }

            }, mConfigManager.getBLEConfig().getBeaconScanDuration());

            if(isPermissionGranted() && mBluetoothAdapter.isEnabled()) {
                try {
                    // An empty filter list reports every advertising device.
                    mLeScanner.startScan(mScanFilters, mScanSetting, this);
                } catch(SecurityException e) {
                    Log.w(TAG, "Security Exception caught whilst attempting" +
                            " to scan for beacons. Ensure correct permissions have been granted");
                } catch (Exception e) {
                    Log.e(TAG, "exception", e);
                }
            }
        } else if (mLeScanner != null && mBluetoothAdapter.isEnabled()) {
            // A manual stop ends the scan without delivering results. A pending stop task still
            // runs and delivers later.
            mLeScanner.stopScan(this);
        }
    }

    /**
     * Gets a ScanSettings object containing the scan mode for this scanner.
     *
     * @return reference to a scan settings instance.
     */
    protected ScanSettings getScanBuild() {
        ScanSettings.Builder builder = new ScanSettings.Builder();
        builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
        return builder.build();
    }

    /**
     * Checks if a location permission and the Bluetooth admin permission have been granted.
     *
     * @return true if the permissions have been granted.
     */
    protected boolean isPermissionGranted() {
        return (isPermissionGrantedForPermission(Manifest.permission.ACCESS_FINE_LOCATION) ||
        isPermissionGrantedForPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) &&
                isPermissionGrantedForPermission(Manifest.permission.BLUETOOTH_ADMIN);
    }

    /**
     * Initialises the Bluetooth adapter and uses it to create a scanner. Called whenever scanning is
     * started or stopped, until a scanner has been obtained.
     *
     * @param context non nullable context reference.
     */
    private void initialiseLeScanner(Context context) {
        if (mLeScanner == null) {
            BluetoothManager bluetoothManager =
                    (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);

            if (bluetoothManager != null) {
                mBluetoothAdapter = bluetoothManager.getAdapter();
                mLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
            }
        }
    }

    /**
     * Invoked when the current LE scan has completed. Passes results to appropriate listener if set.
     */
    private void completeLeScan() {
        if (mListener != null) {
            // The copy is handed over before the clear, so the listener's list is unaffected.
            // Without a listener, events carry over to the next scan.
            mListener.onScanComplete(new ArrayList<>(mDiscoveredBeaconEvents));
            mDiscoveredBeaconEvents.clear();
        }
    }

    /**
     * Checks whether the permission has been granted to the calling application and returns a
     * boolean result.
     *
     * @param permission the permission to check.
     * @return true if granted.
     */
    private boolean isPermissionGrantedForPermission(String permission){
        int result = ContextCompat.checkSelfPermission(mContext, permission);
        return result == PackageManager.PERMISSION_GRANTED;
    }
}
