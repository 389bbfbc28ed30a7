/*
 * Records a beacon sighting that matched a trigger. It holds the beacon address, the time it was
 * last seen and the trigger type, plus either iBeacon fields (uuid, major, minor) or Eddystone
 * fields (namespace, instance). One constructor derives these from a live scan event and keeps
 * that event for reporting; the other rebuilds an event from stored column values and has no scan
 * event. getValues writes the row for the table declared in @Table, whose version 1 to 2
 * statements add the address, instance, namespace and type columns. getProperties builds the
 * reporting map, and equality and hashing depend only on the address.
 */
package com.dorromex.trigger.ble.model;

import android.content.ContentValues;

import com.dorromex.ble.model.AppleBeaconDevice;
import com.dorromex.ble.model.BeaconEvent;
import com.dorromex.ble.model.BeaconProfile;
import com.dorromex.ble.model.EddystoneBeaconDevice;
import com.dorromex.ble.model.EddystoneTlmData;
import com.dorromex.persistence.annotation.Column;
import com.dorromex.persistence.annotation.DataType;
import com.dorromex.persistence.annotation.Table;
import com.dorromex.persistence.annotation.TableUpdate;
import com.dorromex.persistence.sqlite.ISqliteStorable;
import com.dorromex.reporting.model.IReportable;
import com.dorromex.utility.Parameter;

import java.util.HashMap;
import java.util.Map;

/**
 * A class which links a matched beacon event to the time it was last seen and a beacon trigger type.
 */

//@formatter:off
@Table(
        tableName = BeaconProximityEventContract.TABLE_NAME,
        columns = {
                @Column(
                        name = BeaconProximityEventContract.ADDRESS,
                        dataType = DataType.TEXT,
                        nullable = false
                ),
                @Column(
                        name = BeaconProximityEventContract.UUID,
                        dataType = DataType.TEXT,
                        nullable = false
                ),
                @Column(
                        name = BeaconProximityEventContract.MAJOR,
                        dataType = DataType.INTEGER,
                        nullable = false
                ),
                @Column(
                        name = BeaconProximityEventContract.MINOR,
                        dataType = DataType.INTEGER,
                        nullable = false
                ),
                @Column(
                        name = BeaconProximityEventContract.INSTANCE,
                        dataType = DataType.TEXT,
                        nullable = false
                ),
                @Column(
                        name = BeaconProximityEventContract.NAMESPACE,
                        dataType = DataType.TEXT,
                        nullable = false
                ),
                @Column(
                        name = BeaconProximityEventContract.TYPE,
                        dataType = DataType.INTEGER,
                        nullable = false
                ),
                @Column(
                        name = BeaconProximityEventContract.TIME_LAST_SEEN,
                        dataType = DataType.INTEGER,
                        nullable = false
                )
        },
		internalUpdateStatements = {
				@TableUpdate(
						versionFrom = 1,
						versionTo = 2,
						statement = "ALTER TABLE " + BeaconProximityEventContract.TABLE_NAME + " ADD COLUMN " + BeaconProximityEventContract.ADDRESS + " TEXT"
				),
				@TableUpdate(
						versionFrom = 1,
						versionTo = 2,
						statement = "ALTER TABLE " + BeaconProximityEventContract.TABLE_NAME + " ADD COLUMN " + BeaconProximityEventContract.INSTANCE + " TEXT"
				),
				@TableUpdate(
						versionFrom = 1,
						versionTo = 2,
						statement = "ALTER TABLE " + BeaconProximityEventContract.TABLE_NAME + " ADD COLUMN " + BeaconProximityEventContract.NAMESPACE + " TEXT"
				),
				@TableUpdate(
						versionFrom = 1,
						versionTo = 2,
						statement = "ALTER TABLE " + BeaconProximityEventContract.TABLE_NAME + " ADD COLUMN " + BeaconProximityEventContract.TYPE + " INTEGER"
				)
		},
		versionInternal = 2
)
//@formatter:on
public class BeaconProximityEvent implements ISqliteStorable, IReportable {

	// Reporting property keys; addPropertyOrThrowIfPresent rejects any of them already present in
	// the map being built.
	private static final String KEY_MAJOR = "major";
	private static final String KEY_MINOR = "minor";
	private static final String KEY_UUID = "uuid";

	private static final String KEY_INSTANCE = "deviceinstance";
	private static final String KEY_NAMESPACE = "devicenamespace";

	// Telemetry and URL keys are reported only for Eddystone events built from a scan event,
	// because that data is read from the held BeaconEvent.
	private static final String KEY_VOLTAGE = "devicevoltage";
	private static final String KEY_PDU_COUNT = "devicepducount";
	private static final String KEY_UP_TIME = "deviceuptime";
	private static final String KEY_TEMP = "devicetemperature";
	private static final String KEY_URL = "deviceurl";

	// The only field used by equals and hashCode.
	private String mAddress;

	// Time of the last sighting as passed in by the caller, stored in the integer time_last_seen
	// column.
	private int mTimeLastSeen;

	// Set only by the scan-event constructor; stays null for events rebuilt from stored values,
	// which therefore report no telemetry or URL.
	private BeaconEvent mBeaconEvent;

	// Defaults of empty strings and -1 keep the fields of the unused profile non-null for the
	// non-null columns; an Eddystone event keeps major and minor at -1 and uuid empty.
	private String mUuid = "";

	private int mMajor = -1;

	private int mMinor = -1;

	private String mInstance = "";

	private String mNamespace = "";

	// Stored as its ordinal, and the second constructor maps the ordinal back with values(), so
	// reordering the BleTriggerType constants would change how stored rows are read.
	private BleTriggerType mTriggerType;

	/**
	 * @param scannedBeacon - the beacon scan event that matches an existing {@link BleTrigger}. Must not be null.
	 * @param timeLastSeen  - the time that the scanned beacon was last seen.
	 */
	public BeaconProximityEvent(BeaconEvent scannedBeacon, int timeLastSeen) {
		Parameter.isNotNull(scannedBeacon, "Parameter scannedBeacon must not be null.");
		mBeaconEvent = scannedBeacon;
		mTimeLastSeen = timeLastSeen;
		mAddress = scannedBeacon.getDeviceAddress();

		// Only the iBeacon and Eddystone profiles fill in identifiers and a trigger type; for any
		// other profile the defaults stay and mTriggerType remains null.
		if (BeaconProfile.IBEACON == scannedBeacon.getBeaconProfile()) {
			AppleBeaconDevice iBeaconDevice = scannedBeacon.getAppleBeaconDevice();
			mMajor = iBeaconDevice.getMajor();
			mMinor = iBeaconDevice.getMinor();
			mUuid = iBeaconDevice.getUuid();
			mTriggerType = BleTriggerType.IBEACON;
		} else if (BeaconProfile.EDDYSTONE == scannedBeacon.getBeaconProfile()) {
			EddystoneBeaconDevice eddystoneDevice = scannedBeacon.getEddystoneBeaconDevice();
			mInstance = eddystoneDevice.getInstance();
			mNamespace = eddystoneDevice.getNamespace();
			mTriggerType = BleTriggerType.EDDYSTONE;
		}
	}

	/**
	 * @param address       - the address of the beacon.
	 * @param uuid          - the uuid of the beacon trigger.
	 * @param major         - the major of the beacon trigger, -1 denotes not present.
	 * @param minor         - the minor of the beacon trigger, -1 denotes not present.
	 * @param instance      - the instance of the eddystone trigger.
	 * @param namespace     - the namespace of the eddystone trigger.
	 * @param triggerTypeId - the ordinal for the enum for the type of trigger (e.g. iBeacon, Eddystone)
	 * @param timeLastSeen  - the time that the scanned beacon was last seen.
	 */
	public BeaconProximityEvent(String address, String uuid, int major, int minor, String instance, String namespace, int triggerTypeId, int timeLastSeen) {
		mAddress = address;
		mTimeLastSeen = timeLastSeen;
		mUuid = uuid;
		mMajor = major;
		mMinor = minor;
		mInstance = instance;
		mNamespace = namespace;
		// Indexes BleTriggerType.values() directly, so an ordinal outside 0 to values().length - 1
		// throws ArrayIndexOutOfBoundsException; the ordinal written by getValues maps back to the
		// same constant.
		mTriggerType = BleTriggerType.values()[triggerTypeId];
	}

	@Override
	public ContentValues getValues() {
		final ContentValues values = new ContentValues();
		values.put(BeaconProximityEventContract.ADDRESS, mAddress);
		values.put(BeaconProximityEventContract.UUID, mUuid);
		values.put(BeaconProximityEventContract.MAJOR, mMajor);
		values.put(BeaconProximityEventContract.MINOR, mMinor);
		values.put(BeaconProximityEventContract.INSTANCE, mInstance);
		values.put(BeaconProximityEventContract.NAMESPACE, mNamespace);
		// Writes the ordinal rather than the name; the constant at position 1, for example, is
		// stored as 1 and read back through values()[1].
		values.put(BeaconProximityEventContract.TYPE, mTriggerType.ordinal());
		values.put(BeaconProximityEventContract.TIME_LAST_SEEN, mTimeLastSeen);
		return values;
	}

	/**
	 * Returns the time that the scanned beacon was last seen.
	 */
	public int getTimeLastSeen() {
		return mTimeLastSeen;
	}

	/**
	 * Returns the beacons address.
	 */
	public String getAddress() {
		return mAddress;
	}

	@Override
	public Map<String, Object> getProperties() {
		// A new map on every call, so the duplicate-key check only applies within this call.
		Map<String, Object> props = new HashMap<String, Object>();

		// Only the fields for the event's trigger type are reported; major and minor go through
		// String.valueOf, so a major of 100 is reported as "100".
		if (BleTriggerType.IBEACON == mTriggerType) {
			addPropertyOrThrowIfPresent(KEY_MAJOR, String.valueOf(mMajor), props);
			addPropertyOrThrowIfPresent(KEY_MINOR, String.valueOf(mMinor), props);
			addPropertyOrThrowIfPresent(KEY_UUID, mUuid, props);
		} else if (BleTriggerType.EDDYSTONE == mTriggerType) {
			addPropertyOrThrowIfPresent(KEY_NAMESPACE, mNamespace, props);
			addPropertyOrThrowIfPresent(KEY_INSTANCE, mInstance, props);

			// Telemetry and URL come from the live scan, so this block is skipped for events
			// rebuilt from stored values.
			if (null != mBeaconEvent) {
				EddystoneBeaconDevice eddystoneDevice = mBeaconEvent.getEddystoneBeaconDevice();

				// Each optional Eddystone frame is checked on its own: voltage, PDU count,
				// temperature and uptime are added together only when telemetry is present, and
				// the URL only when URL data is present.
				if (eddystoneDevice.hasTlmData()) {
					EddystoneTlmData tlmData = mBeaconEvent.getEddystoneBeaconDevice().getTlmData();
					addPropertyOrThrowIfPresent(KEY_VOLTAGE, String.valueOf(tlmData.getBatteryVoltage()), props);
					addPropertyOrThrowIfPresent(KEY_PDU_COUNT, String.valueOf(tlmData.getPduCount()), props);
					addPropertyOrThrowIfPresent(KEY_TEMP, String.valueOf(tlmData.getTemperature()), props);
					addPropertyOrThrowIfPresent(KEY_UP_TIME, String.valueOf(tlmData.getTimeSinceBoot()), props);
				}

				if (eddystoneDevice.hasUrlData()) {
					addPropertyOrThrowIfPresent(KEY_URL, eddystoneDevice.getUrl(), props);
				}
			}
		}
		return props;
	}

	// Throws IllegalStateException instead of overwriting when the key is already in the map; the
	// keys used in getProperties are all distinct constants.
	private void addPropertyOrThrowIfPresent(String key, String value, Map<String, Object> props) {
		if (props.containsKey(key)) {
			throw new IllegalStateException("Must not override reserved reporting property with key \"" + key + "\"");
		}
		props.put(key, value);
	}


	// Hash uses only the address, matching equals; a null address hashes to 31 * 1 + 0 = 31.
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mAddress == null) ? 0 : mAddress.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object object) {
		// Requires exactly the same class, not a subclass, before comparing addresses; two events
		// with the same address are equal whatever their times or identifiers.
		boolean result = object != null;
		result = result && getClass() == object.getClass();
		if (!result) {
			return false;
		}

		final BeaconProximityEvent other = (BeaconProximityEvent) object;

		if (mAddress == null) {
			result = result && other.mAddress == null;
		} else {
			result = result && mAddress.equals(other.mAddress);
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see com.dorromex.persistence.sqlite.ISqliteStorable#getTableName()
	 */
	@Override
	public String getTableName() {
		return BeaconProximityEventContract.TABLE_NAME;
	}

	// Returns null, giving no where clause for this object.
	@Override
	public String getWhereClause() {
		return null;
	}
}
