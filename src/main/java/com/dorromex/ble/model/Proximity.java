package com.dorromex.ble.model;

/**
 * Estimated proximity of a beacon
 */
public enum Proximity {
    /**
     * Parcelled by ordinal in the beacon devices, so keep the constant order stable.
     */
    IMMEDIATE,
    NEAR,
    FAR,
    UNKNOWN
}
