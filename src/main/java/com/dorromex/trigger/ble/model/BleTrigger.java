/*
 * Concrete BLE trigger that adds nothing to AbstractBleTrigger, since its content-value, parcel
 * and reporting hooks are empty. Its Parcelable creator rebuilds a trigger by reading fields in a
 * fixed order, passing the core ones to the constructor and applying the rest through setters.
 */
package com.dorromex.trigger.ble.model;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

/**
 * Bluetooth Trigger Model.
 */
public class BleTrigger extends AbstractBleTrigger {

	/**
	 * Creator method to comply with Parcelable contract.
	 */
	public static final Parcelable.Creator<BleTrigger> CREATOR = new Parcelable.Creator<BleTrigger>() {
		@Override
		public BleTrigger createFromParcel(Parcel source) {
			// Reads must follow the exact order in which the fields were written to the parcel;
			// moving or dropping one read shifts every later value into the wrong field.
			int triggerType = source.readInt();
			int id = source.readInt();
			int major = source.readInt();
			int minor = source.readInt();
			String instanceId = source.readString();
			String namespace = source.readString();
			String uuid = source.readString();
			int state = source.readInt();
			int triggerStates = source.readInt();
			int proximity = source.readInt();
			int distance = source.readInt();
			String serverId = source.readString();
			String startDate = source.readString();
			String endDate = source.readString();
			String rateControlId = source.readString();
			int dwellTime = source.readInt();
			int dwellTimeFirstSeen = source.readInt();
			int dwellTimeLastSeen = source.readInt();

			// The distance value read above goes into the constructor's currentProximity position.
			BleTrigger bleTrigger = new BleTrigger(id, major, minor, state, triggerStates, proximity, distance, serverId);
			TriggerScheduleParser triggerScheduleParser = new TriggerScheduleParser();
			// Dates travel as strings and are converted back to Date with TriggerScheduleParser.
			bleTrigger.setStartDate(triggerScheduleParser.fromStringToDate(startDate));
			bleTrigger.setEndDate(triggerScheduleParser.fromStringToDate(endDate));
			bleTrigger.setNamespace(namespace);
			bleTrigger.setInstanceId(instanceId);
			bleTrigger.setUuid(uuid);
			bleTrigger.setTriggerType(triggerType);
			bleTrigger.setRateControlId(rateControlId);
			bleTrigger.setDwellTime(dwellTime);
			bleTrigger.setDwellTimeFirstSeen(dwellTimeFirstSeen);
			bleTrigger.setDwellTimeLastSeen(dwellTimeLastSeen);

			return bleTrigger;
		}

		@Override
		public BleTrigger[] newArray(int size) {
			return new BleTrigger[size];
		}
	};


	public BleTrigger(int bluetoothTriggerId, int major, int minor, int currentState, int triggerStates, int triggerProximity, int currentProximity,
					  String serverId) {
		super(bluetoothTriggerId, major, minor, currentState, triggerStates, triggerProximity, currentProximity, serverId);

	}

	/**
	 * Leaves the values unchanged; this subclass has no fields of its own to add, and the two
	 * hooks below likewise leave the parcel and property map untouched.
	 */
	@Override
	public void populateContentValues(ContentValues values) {

	}

	@Override
	public void populateParcel(Parcel dest) {

	}

	@Override
	public void populateReportingProperties(Map<String, Object> props) {

	}
}
