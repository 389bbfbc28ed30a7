package com.dorromex.trigger.ble.model;

/**
 * The class which defines the contract for the BLE beacon proximity event table in the database.
 */
public class BeaconProximityEventContract {

	public static final String TABLE_NAME = "beacon_proximity_event";

	public static final String ADDRESS = "address";

	public static final String UUID = "uuid";

	public static final String MAJOR = "major";

	public static final String MINOR = "minor";

	public static final String INSTANCE = "instance";

	public static final String NAMESPACE = "namespace";

	public static final String TYPE = "type";

	public static final String TIME_LAST_SEEN = "time_last_seen";
}
