/*
 * Holds the reserved values reported with each analytics event and turns them into one property
 * map. The constructor runs Parameter checks on the timestamp, session id, network name and
 * location permission for null or empty, and on the hardware information and config version for
 * null. The SDK version, app id, consumer id and external user reference are not checked and may
 * be null. getProperties builds a fresh map on each call and then hands it to HardwareInformation,
 * which adds the device entries.
 */
package com.dorromex.reporting.model;

import com.dorromex.utility.Parameter;

import java.util.HashMap;
import java.util.Map;

public class CoreProperties {

	// Reserved properties of Analytics events
	private static final String KEY_TIMESTAMP = "timestamp";
	private static final String KEY_SESSION_ID = "sessionId";
	private static final String KEY_SDK_VERSION = "sdkversion";
	private static final String KEY_APP_ID = "appId";
	private static final String KEY_CONSUMER_ID = "consumerId";
	private static final String KEY_ACTIVE_NETWORK = "active_network";
	private static final String KEY_EXT_USER_REF = "ext_user_ref";
	private static final String KEY_LOCATION_PERMISSION = "location_permission";
	private static final String KEY_CONFIG_VERSION = "config_version";

	private String mTimestamp;
	private String mSessionId;
	private String mSdkVersion;
	private String mAppId;
	private String mConsumerId;
	private String mNetworkName;
	private HardwareInformation mHardwareInformation;
	private String mExtUserRef;
	private String mLocationPermission;
	private final String mConfigVersion;

	public CoreProperties(String timestamp, String sessionId, String sdkVersion, String appId,
			String consumerId, String activeNetworkName,
			HardwareInformation hardwareInformation, String extUserRef,
			String locationPermission, String configVersion) {

		Parameter.isNotNullOrEmpty(timestamp, "Parameter timestamp must not be null or empty.");
		Parameter.isNotNullOrEmpty(sessionId, "Parameter sessionId must not be null or empty.");
		Parameter.isNotNullOrEmpty(activeNetworkName, "Parameter activeNetworkName must not be null "
				+ "or empty.");
		Parameter.isNotNull(hardwareInformation, "Parameter hardwareInformation must not be "
				+ "null.");
		Parameter.isNotNullOrEmpty(locationPermission, "Parameter locationPermission must not be "
				+ "null or empty.");
		Parameter.isNotNull(configVersion, "Parameter configVersion must no tbe null.");

		this.mTimestamp = timestamp;
		this.mSessionId = sessionId;
		this.mSdkVersion = sdkVersion;
		this.mAppId = appId;
		this.mConsumerId = consumerId;
		this.mNetworkName = activeNetworkName;
		this.mHardwareInformation = hardwareInformation;
		this.mExtUserRef = extUserRef;
		this.mLocationPermission = locationPermission;
		this.mConfigVersion = configVersion;
	}

	/**
	 * Every key this returns, the hardware keys included, becomes a reserved key in
	 * AnalyticsEventBuilder.build. Custom or reportable properties using one make build throw, and
	 * these values are written last. Optional keys are left out when their value is null, so they
	 * are reserved only on calls where they appear.
	 */
	public Map<String, Object> getProperties() {
		Map<String, Object> properties = new HashMap<>();

		// Nullable properties need to be null-checked before adding them to the map
		// Set the reserved properties

		properties.put(KEY_TIMESTAMP, mTimestamp);

		properties.put(KEY_SESSION_ID, mSessionId);

		properties.put(KEY_ACTIVE_NETWORK, mNetworkName);

		// Config version is checked only for null, so an empty string is still stored under this
		// key.
		properties.put(KEY_CONFIG_VERSION, mConfigVersion);

		// Keys for values that may be null are added only when the value is present, so the map
		// never holds null for them.
		if (mSdkVersion != null) {
			properties.put(KEY_SDK_VERSION, mSdkVersion);
		}

		if (mAppId != null) {
			properties.put(KEY_APP_ID, mAppId);
		}

		if (mConsumerId != null) {
			properties.put(KEY_CONSUMER_ID, mConsumerId);
		}

		if (mExtUserRef != null) {
			properties.put(KEY_EXT_USER_REF, mExtUserRef);
		}

		if (mLocationPermission != null) {
			properties.put(KEY_LOCATION_PERMISSION, mLocationPermission);
		}

		// Set hardware properties
		return mHardwareInformation.getHardwareProperties(properties);

	}
}
