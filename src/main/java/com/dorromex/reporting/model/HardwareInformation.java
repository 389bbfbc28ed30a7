/*
 * Collects the status of NFC, Bluetooth, Wi-Fi, cellular and location services, plus the Wi-Fi
 * ssid and bssid, and writes them into a caller's property map. Each status starts as UNAVAILABLE
 * until its setter changes it and is reported as the lower-case enum name. Ssid and bssid start
 * empty and are reported only once set to a non-empty value.
 */
package com.dorromex.reporting.model;

import java.util.Locale;
import java.util.Map;

public class HardwareInformation {

	// Reserved properties of HardwareInformation

	private static final String KEY_NFC = "nfc";
	private static final String KEY_BLUETOOTH = "bluetooth";
	private static final String KEY_WIFI = "wifi";
	private static final String KEY_CELLULAR = "cellular";
	private static final String KEY_LOCATION_SERVICES = "location_services";
	private static final String KEY_SSID = "ssid";
	private static final String KEY_BSSID = "bssid";

	private HardwareStatus mBluetoothStatus = HardwareStatus.UNAVAILABLE;
	private HardwareStatus mNfcStatus = HardwareStatus.UNAVAILABLE;
	private HardwareStatus mWifiStatus = HardwareStatus.UNAVAILABLE;
	private HardwareStatus mCellularStatus = HardwareStatus.UNAVAILABLE;
	private HardwareStatus mLocationServiceStatus = HardwareStatus.UNAVAILABLE;
	private String mSsid = "";
	private String mBssid = "";

	public void setBluetoothStatus(HardwareStatus state) {
		mBluetoothStatus = state;
	}

	public void setNfcStatus(HardwareStatus status) {
		mNfcStatus = status;
	}

	public void setWifiStatus(HardwareStatus status) {
		mWifiStatus = status;
	}

	public void setCellularStatus(HardwareStatus status) {
		mCellularStatus = status;
	}

	public void setLocationServiceStatus(HardwareStatus status) { mLocationServiceStatus = status; }

	public void setSsid(String ssid) {
		mSsid = ssid;
	}

	/**
	 * A null bssid is ignored and the previous value kept, so the field stays non-null for the
	 * isEmpty check in getHardwareProperties.
	 */
	public void setBssid(String bssid) {
		if(null != bssid) {
			mBssid = bssid;
		}

	}

	/**
	 * Writes into the given map itself rather than a copy, replacing any of these keys already
	 * there, and returns that same map. CoreProperties returns this result directly as its
	 * combined map.
	 */
	public Map<String, Object> getHardwareProperties(Map<String, Object> telemetry) {
		Map<String, Object> properties = telemetry;

		properties.put(KEY_NFC, formatStatusString(mNfcStatus));

		properties.put(KEY_BLUETOOTH, formatStatusString(mBluetoothStatus));

		properties.put(KEY_WIFI, formatStatusString(mWifiStatus));

		properties.put(KEY_CELLULAR, formatStatusString(mCellularStatus));

		properties.put(KEY_LOCATION_SERVICES, formatStatusString(mLocationServiceStatus));

		// An empty ssid or bssid means none is known, so the key is omitted rather than sent
		// blank.
		if(!mSsid.isEmpty()) {
			properties.put(KEY_SSID, mSsid);
		}

		if(!mBssid.isEmpty()) {
			properties.put(KEY_BSSID, mBssid);
		}

		return properties;
	}

	private String formatStatusString(HardwareStatus status) {
		// A fixed Locale.UK keeps the result independent of the device language: for example,
		// ENABLED becomes "enabled".
		return status.toString().toLowerCase(Locale.UK);
	}
}
