package com.dorromex.trigger.ble.model;

/**
 * The class which defines the contract for beacon network table in the database.
 *
 */
public class BeaconNetworkContract {

	public static final String TABLE_NAME = "beacon_network";

	public static final String ID = "id";

	public static final String NAME = "name";

	public static final String NETWORK_ID = "network_id";

	public static final String BEACON_PROFILE = "beacon_profile";

	public static final String SECURITY_PROFILE = "security_profile";

}
