/*
 * Beacon format tag that selects which device a BeaconEvent carries.
 */
package com.dorromex.ble.model;

/**
 * Beacon profile
 */
public enum BeaconProfile {
    EDDYSTONE,
    IBEACON
}
