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
import androidx.core.content.ContextCompat;
import android.util.Log;

import com.dorromex.ble.interfaces.TimeHelper;
import com.dorromex.ble.le.interfaces.BleScanner;
import com.dorromex.ble.le.interfaces.BleScannerListener;
import com.dorromex.ble.model.BeaconEvent;
import com.dorromex.ble.parser.interfaces.BleScannerParser;
import com.dorromex.config.ConfigManager;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Lollipop scanner running one continuous low-power scan. Collected beacons are flushed to the
 * listener from the scan callback once the configured interval has passed since the last flush.
 */
@TargetApi(21)
class BleScannerLowPowerImpl extends ScanCallback implements BleScanner {

    private static final String TAG = 
BleScannerLowPowerImpl.class.getName();

    private ScanSettings mScanSetting;
    private AbstractList<ScanFilter> mScanFilters;
    private Set<BeaconEvent> mDiscoveredBeaconEvents;
    private long mLastResultTime;

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothLeScanner mLeScanner;
    private Context mContext;

    private ConfigManager mConfigManager;
    private TimeHelper mTimeHelper;

    private BleScannerListener mListener;
    private BleScannerParser mParser;

    /**
     * Static, so the flag is shared by all instances of this class. A start is skipped while any
     * instance is scanning.
     */
    private static volatile AtomicBoolean isScanning = new AtomicBoolean(false);

    public BleScannerLowPowerImpl(Context context, BleScannerParser parser, ConfigManager manager,
                                  TimeHelper timeHelper){
        mContext = context;
        mParser = parser;
        mConfigManager = manager;
        mTimeHelper = timeHelper;
        mScanSetting = getScanBuild();
        mScanFilters = new ArrayList<>();
        mDiscoveredBeaconEvents = new HashSet<>();
    }

    /**
     * Asks this scanner to start scanning for all nearby BLE devices and broadcast any parsed scan
     * results to a listener.
     */
    @Override
    public void startScanning() {
        // When beacon scanning is disabled in the config, this call acts as stopScanning and ends
        // a running scan.
        scanLeDevice(mConfigManager.getBLEConfig().isBeaconScanningEnabled());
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

        ScanRecord scanRecord;
        // A result without a scan record adds nothing, but it can still trigger the flush below.
        if((scanRecord = result.getScanRecord()) != null) {
            BeaconEvent beaconEvent = mParser.parseDevice(result.getDevice(), scanRecord.getBytes(),
                    result.getRssi());

            // If a beacon is parsed, add it to the list of detections.
            if(beaconEvent != null) {
                // The set keeps a beacon equal to one already collected only once per flush.
                mDiscoveredBeaconEvents.add(beaconEvent);
            }
        }

        // Flushing happens only here, so nothing is delivered while no devices are reported.
        if(shouldSendResult()) {
            completeLeScan();
        }
    }

    private boolean shouldSendResult() {
        // mLastResultTime starts at 0, so the first result flushes at once. After a flush at
        // 100000 ms with a 10000 ms interval, the next flush waits until 110000 ms.
        long earliestResultTime = 
                mLastResultTime + mConfigManager.getBLEConfig().getBeaconScanInterval();

        return mTimeHelper.getCurrentTimeMilliseconds() >= earliestResultTime;
    }

    /**
     * Starts or stops the scanner by reference to a boolean parameter. Also takes care of
     * initialising the scanner before the scan starts.
     *
     * @param enable whether to enable or disable scanning.
     */
    private void scanLeDevice(boolean enable) {
        // Retried on every call until a scanner is obtained.
        initialiseLeScanner(mContext);

        //only scan if Bluetooth adapter is on
        if (enable && isPermissionGranted() && mLeScanner != null && mBluetoothAdapter.isEnabled() &&
                !isScanning.get()) {

            try {
                // An empty filter list reports every advertising device. If startScan throws, the
                // flag stays false and the next start tries again.
                mLeScanner.startScan(mScanFilters, mScanSetting, this);
                isScanning.set(true);
            } catch (Exception e) {
                Log.e(TAG, "exception", e);
            }
        } else if (!enable && mLeScanner != null && isScanning.get()) {
            // Only stops a scan that this class recorded as started.
            if (mBluetoothAdapter.isEnabled()) {
                mLeScanner.stopScan(this);
            }
            isScanning.set(false);
        }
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
            // The listener receives a copy, so clearing the set afterwards does not empty its
            // list. With no listener set, events and the last flush time are kept until one is
            // set.
            mListener.onScanComplete(new ArrayList<>(mDiscoveredBeaconEvents));
            mDiscoveredBeaconEvents.clear();
            mLastResultTime = mTimeHelper.getCurrentTimeMilliseconds();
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

    /**
     * Gets a ScanSettings object containing the scan mode for this scanner.
     *
     * @return reference to a scan settings instance.
     */
    protected ScanSettings getScanBuild() {
        ScanSettings.Builder builder = new ScanSettings.Builder();
        builder.setScanMode(ScanSettings.SCAN_MODE_LOW_POWER);
        return builder.build();
    }

    /**
     * Checks if a location permission and the Bluetooth admin permission have been granted.
     *
     * @return true if the permissions have been granted.
     */
    protected boolean isPermissionGranted(){
        return (isPermissionGrantedForPermission(Manifest.permission.ACCESS_FINE_LOCATION) ||
                isPermissionGrantedForPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) &&
        isPermissionGrantedForPermission(Manifest.permission.BLUETOOTH_ADMIN);
    }

}
