package com.dorromex.reporting.model;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import androidx.core.content.ContextCompat;

import com.dorromex.config.ConfigManager;
import com.dorromex.reporting.util.HardwareInformationGenerator;
import com.dorromex.reporting.util.HardwareInteractionWrapper;
import com.dorromex.utility.Parameter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CorePropertiesGenerator {
	private static final String LOCATION_PERMISSION_ENABLED = "enabled";
	private static final String LOCATION_PERMISSION_DISABLED = "disabled";
	/**
	 * The format gives 23 characters of date and time to milliseconds, then the 5-character offset
	 * +0000. Index 26 falls after +00, so inserting a colon yields +00:00.
	 */
	private static final int INDEX_TIMESTAMP_COLON = 26;
	/**
	 * Locale.US keeps ASCII digits whatever the device locale.
	 */
	private static final SimpleDateFormat UTC_ISO_8601_DATETIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ",
			Locale.US);

	static {
		// With UTC the offset is always +0000, so the fixed index always lands inside it.
		UTC_ISO_8601_DATETIME_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	private Context mContext;
	private HardwareInformationGenerator mHardwareInformationGenerator;
	private HardwareInteractionWrapper mHardwareInteractionWrapper;
	private ConfigManager mConfigManager;

	/**
	 * Constructs a new CorePropertiesGenerator.
	 *
	 * @param context                    The context on which to set up the new CorePropertiesGenerator
	 * @param hardwareInformationGenerator The HardwareInformationGenerator used to retrieve hardware
	 *                                   information when constructing a CoreProperties object
	 * @param hardwareInteractionWrapper      The HardwareInteractionWrapper used to retrieve device
	 *                                   information when constructing a CoreProperties object
	 * @param configManager              The ConfigManager used to retrieve settings values when
	 *                                   constructing a CoreProperties object
	 */
	public CorePropertiesGenerator(Context context, HardwareInformationGenerator hardwareInformationGenerator,
			HardwareInteractionWrapper hardwareInteractionWrapper, ConfigManager configManager) {
		Parameter.isNotNull(context, "Parameter context must not be null.");
		Parameter.isNotNull(hardwareInformationGenerator, "Parameter hardwareGenerator must not be null" +
				".");
		Parameter.isNotNull(hardwareInteractionWrapper, "Parameter hardwareWrapper must not be null.");
		Parameter.isNotNull(configManager, "Parameter configManager must not be null");

		this.mContext = context;
		this.mHardwareInformationGenerator = hardwareInformationGenerator;
		this.mHardwareInteractionWrapper = hardwareInteractionWrapper;
		this.mConfigManager = configManager;
	}

	/**
	 * Create a {@link CoreProperties} object containing the necessary properties to report with every
	 * Analytics event.
	 *
	 * @return A new CoreProperties. It is guaranteed not to be null.
	 */
	public CoreProperties getCoreProperties() {
		// Config is read again on every call, so changes appear in the next event.
		String timestamp = getTimestamp();
		String sdkVersion = mConfigManager.getReportingConfig().getSdkVersion();
		// getSessionId must not return null, or toString throws.
		String sessionId = mConfigManager.getRegistrationConfig().getSessionId().toString();
		String appId = mConfigManager.getRegistrationConfig().getApplicationId();
		String consumerId = mConfigManager.getRegistrationConfig().getConsumerId();
		String activeNetworkName = getActiveNetworkName();
		HardwareInformation hardwareInformation = mHardwareInformationGenerator.generateHardwareInformation();
		String locationPermission = getLocationPermission();
		String externalUserReference = mConfigManager.getReportingConfig().getExternalUserReference();
		String configVersion = mConfigManager.getSDKConfig().getConfigVersion();

		// The constructor throws here if the timestamp, session id, network name or permission is
		// empty.
		return new CoreProperties(timestamp, sessionId, sdkVersion, appId, consumerId, activeNetworkName, hardwareInformation, externalUserReference,
				locationPermission, configVersion);
	}

	/**
	 * Get a UTC ISO 8601 timestamp String with a colon in the zone offset
	 * @return The current time in UTC
	 */
	private String getTimestamp() {
		String timestamp;
		synchronized (UTC_ISO_8601_DATETIME_FORMAT) {
			timestamp = UTC_ISO_8601_DATETIME_FORMAT.format(new Date(System.currentTimeMillis()));
		}
		return timestamp.substring(0, INDEX_TIMESTAMP_COLON) + ":" + timestamp.substring
				(INDEX_TIMESTAMP_COLON);
	}

	/**
	 * Get the type name of the user's active network, or "unavailable" if there is none
	 * @return The name of the user's active network
	 */
	private String getActiveNetworkName() {
		String networkName =
				HardwareStatus.UNAVAILABLE.toString().toLowerCase(Locale.UK);
		ConnectivityManager connectivityManager = mHardwareInteractionWrapper.getConnectivityManager
				(mContext);

		if (connectivityManager != null) {
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			if (activeNetworkInfo != null) {
				// getTypeName gives the platform's type label, such as WIFI or MOBILE.
				networkName = activeNetworkInfo.getTypeName();
			}
		}

		return networkName;
	}

	private String getLocationPermission() {
		// Only fine location counts, so a coarse-only grant reports "disabled".
		return (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager
				.PERMISSION_GRANTED) ? LOCATION_PERMISSION_ENABLED : LOCATION_PERMISSION_DISABLED;
	}
}
