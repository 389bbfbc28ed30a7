package com.dorromex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;

import com.dorromex.tappoint.auth.AuthListener;
import com.dorromex.tappoint.auth.Authentication;
import com.dorromex.tappoint.error.ApiError;
import com.dorromex.trigger.ble.model.dao.BleTriggerProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import standin.server.SdkApi;

/**
 * What the SDK tests share: the stand-in server, a fresh SDK for each test, waiting for the SDK's
 * background work, and the device side (permissions, Bluetooth, location, scan results).
 */
public final class SdkTestSupport {

    /** The app key of the stand-in's data file, as the app passes it. */
    public static final String APP_KEY = "buslondon-android";

    /** The SDK keeps its managers in static fields; each test starts from a new process's state. */
    private static final String[][] SINGLETONS = {
            {"com.dorromex.tappoint.TapPoint", "sTapPointManagerImpl"},
            {"com.dorromex.tappoint.auth.Authentication", "sAuthManager"},
            {"com.dorromex.tappoint.sync.Synchronisation", "sSynchronisationManager"},
            {"com.dorromex.tappoint.trigger.Triggers", "sTriggersManager"},
            {"com.dorromex.tappoint.reporting.Reporting", "sReportingManager"},
            {"com.dorromex.tappoint.configuration.Configuration", "sConfigurationManager"},
            {"com.dorromex.config.internal.DependencyFactory", "sInstance"},
            {"com.dorromex.reporting.AnalyticsTracker", "instance"},
            {"com.dorromex.reporting.logger.Logger", "sInstance"},
            {"com.dorromex.reporting.logger.Logger", "mContext"},
            {"com.dorromex.reporting.logger.Logger", "mConfigManager"},
            {"com.dorromex.reporting.logger.Logger", "sharedPreferences"},
            {"com.dorromex.geo.DependencyFactory", "sInstance"},
            {"com.dorromex.geo.Geo", "sGeoManager"},
            {"com.dorromex.ble.DependencyFactory", "sInstance"},
            {"com.dorromex.ble.Scanner", "sInstance"},
            {"com.dorromex.trigger.ble.model.dao.BleDatastoreFactory", "mSqliteDatastore"},
            {"com.dorromex.trigger.ble.model.dao.BleDatastoreFactory", "mDbCorruptedErrorHandler"},
            {"com.dorromex.tappoint.internal.component.ComponentProviderImpl", "sInstance"},
            {"com.dorromex.tappoint.internal.component.ComponentProviderImpl", "sReportingComponent"},
            {"com.dorromex.tappoint.internal.component.ComponentProviderImpl", "sTriggerSyncComponent"},
            {"com.dorromex.tappoint.internal.component.ComponentProviderImpl", "sTpAuthComponent"},
            {"com.dorromex.tappoint.internal.component.ComponentProviderImpl", "sConsumerAuthComponent"},
            {"com.dorromex.tappoint.internal.component.ComponentProviderImpl", "sBleTriggerComponent"},
            {"com.dorromex.tappoint.internal.component.ComponentProviderImpl", "sConfigSyncComponent"},
    };

    private SdkTestSupport() {
    }

    /** The stand-in of the SDK's server, started once for the whole run. */
    public static SdkApi server() {
        try {
            return SdkApi.start();
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    /**
     * Forgets every SDK object the previous test made, as a new app process would. Tests call it
     * before and after: Robolectric makes the manifest's receivers between two tests, and a
     * receiver that finds a graph of the last test keeps it.
     */
    public static void freshSdk() {
        resetStatics();
        online();
        if (Boolean.getBoolean("sdk.log")) {
            ShadowLog.stream = System.out; // mvn test -Dsdk.log=true shows the SDK's log
        }
        // Android creates the app's content providers when its process starts; Robolectric
        // only on first use, and the SDK learns its provider's address from onCreate.
        Robolectric.setupContentProvider(BleTriggerProvider.class, app().getPackageName() + ".bletriggerprovider");
        // These tests run the SDK in a plain Application. The app's own receivers in the manifest
        // (BeaconCampaignManager's) work with the app's Application and are tested with it
        // (BeaconCampaignTest), so they don't listen here.
        for (ShadowApplication.Wrapper wrapper : new ArrayList<>(shadowOf(app()).getRegisteredReceivers())) {
            if (wrapper.broadcastReceiver.getClass().getName().startsWith("com.teldera.buslondon.")) {
                app().unregisterReceiver(wrapper.broadcastReceiver);
            }
        }
    }

    /** After a test: lets the SDK's last background work end, then forgets the SDK. */
    public static void forgetSdk() {
        settle(500);
        resetStatics();
    }

    private static void resetStatics() {
        try {
            for (String[] singleton : SINGLETONS) {
                setStatic(singleton[0], singleton[1], null);
            }
            Class<?> repository = Class.forName("com.dorromex.dependency.ObjectGraphRepository");
            Constructor<?> constructor = repository.getDeclaredConstructor();
            constructor.setAccessible(true);
            setStatic(repository.getName(), "INSTANCE", constructor.newInstance());
            setStatic("com.dorromex.ble.le.BleScannerLowPowerImpl", "isScanning", new AtomicBoolean(false));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void setStatic(String className, String fieldName, Object value) throws ReflectiveOperationException {
        Field field = Class.forName(className).getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Authenticates the SDK with the app's key against the stand-in and waits for success. */
    public static void authenticate() {
        final boolean[] done = new boolean[1];
        Authentication.getAuthManager(app()).authenticate(APP_KEY, new AuthListener() {
            @Override
            public void onAuthSuccess() {
                done[0] = true;
            }

            @Override
            public void onAuthFailure(ApiError apiError) {
                throw new AssertionError("authentication failed: " + apiError);
            }
        });
        waitFor("authentication", () -> done[0]);
    }

    /** Runs the main looper until the condition holds, letting the SDK's threads work meanwhile. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                fail("interrupted waiting for " + what);
            }
        }
    }

    /** A connected Wi-Fi network, named as a device names it (the SDK reports its type name). */
    public static void online() {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
    }

    /** Lets the SDK's threads and the main looper run for a while, for checking that nothing happens. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor("a pause", () -> System.currentTimeMillis() >= end);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The runtime permissions a user grants for beacon scanning and geofences. */
    public static void grantLocationAndBluetooth() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH_SCAN);
    }

    public static BluetoothAdapter bluetooth() {
        return ((BluetoothManager) app().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /** Puts the device at the given place, as its GPS would. */
    public static void moveTo(double latitude, double longitude) {
        LocationManager locationManager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager shadow = shadowOf(locationManager);
        shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadow.simulateLocation(location);
    }

    /**
     * The radio hears an advertisement: every scan running on the device's LE scanner gets it, as
     * the Bluetooth stack reports results to the callbacks of started scans.
     */
    public static void hear(ScanResult result) {
        for (ScanCallback callback : shadowOf(bluetooth().getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** An Eddystone-UID advertisement (flags, service list, service data of 0xFEAA). */
    public static ScanResult eddystoneUid(String address, String namespace, String instance, int powerAtZeroMetres, int rssi) {
        byte[] record = new byte[31];
        record[0] = 0x02; record[1] = 0x01; record[2] = 0x06;
        record[3] = 0x03; record[4] = 0x03; record[5] = (byte) 0xAA; record[6] = (byte) 0xFE;
        record[7] = 0x17; record[8] = 0x16; record[9] = (byte) 0xAA; record[10] = (byte) 0xFE;
        record[11] = 0x00; record[12] = (byte) powerAtZeroMetres;
        String id = namespace + instance;
        for (int i = 0; i < 16; i++) {
            record[13 + i] = (byte) Integer.parseInt(id.substring(i * 2, i * 2 + 2), 16);
        }
        return new ScanResult(bluetooth().getRemoteDevice(address), ScanRecord.parseFromBytes(record), rssi,
                SystemClock.elapsedRealtimeNanos());
    }

    /** An iBeacon advertisement (flags, then Apple manufacturer data) as the radio receives it. */
    public static ScanResult iBeacon(String address, String uuid, int major, int minor, int power, int rssi) {
        byte[] record = new byte[30];
        record[0] = 0x02; record[1] = 0x01; record[2] = 0x06; record[3] = 0x1A; record[4] = (byte) 0xFF;
        record[5] = 0x4C; record[6] = 0x00; record[7] = 0x02; record[8] = 0x15;
        String hex = uuid.replace("-", "");
        for (int i = 0; i < 16; i++) {
            record[9 + i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        record[25] = (byte) (major >> 8); record[26] = (byte) major;
        record[27] = (byte) (minor >> 8); record[28] = (byte) minor;
        record[29] = (byte) power;
        return new ScanResult(bluetooth().getRemoteDevice(address), ScanRecord.parseFromBytes(record), rssi,
                SystemClock.elapsedRealtimeNanos());
    }
}
