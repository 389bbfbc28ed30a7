/*
 * Column names for the BLE trigger table. BleTriggerDatastoreQueryHelper looks each one up in a
 * cursor, so renaming a value here changes which column it reads.
 */
package com.dorromex.trigger.ble.model;

/**
 * The class which defines the contract for the BLE trigger table in the database.
 */
public class BleTriggerContract {

	public static final String TABLE_NAME = "ble_trigger";

	public static final String UUID = "uuid";

	public static final String MAJOR = "major";

	public static final String MINOR = "minor";

	/**
	 * Uses the underscore id column name that Android cursor adapters expect for row ids.
	 */
	public static final String ID = "_id";

	public static final String CURRENT_STATE = "current_state";

	public static final String TRIGGER_STATES = "trigger_states";

	public static final String TRIGGER_PROXIMITY = "trigger_proximity";

	/**
	 * Holds the current_distance column, which the query helper passes as the currentProximity
	 * constructor argument.
	 */
	public static final String CURRENT_PROXIMITY = "current_distance";

	public static final String SERVER_ID = "server_id";

	public static final String TRIGGER_TYPE = "trigger_type";

	public static final String TRIGGER_INSTANCE_ID = "trigger_instance_id";

	public static final String TRIGGER_NAMESPACE = "trigger_namespace";

	public static final String TRIGGER_START_DATE = "trigger_start_date";

	public static final String TRIGGER_END_DATE = "trigger_end_date";

	public static final String RATE_CONTROL_ID = "rate_control_id";

	public static final String DWELL_TIME = "dwell_time";

	public static final String DWELL_TIME_FIRST_SEEN = "dwell_time_first_seen";

	public static final String DWELL_TIME_LAST_SEEN = "dwell_time_last_seen";

}
