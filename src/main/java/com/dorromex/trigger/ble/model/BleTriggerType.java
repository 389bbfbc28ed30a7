/*
 * Names the two beacon formats a trigger can target, and maps each format's lowercase type string
 * to its constant.
 */
package com.dorromex.trigger.ble.model;

/**
 * Enum of the possible beacon trigger types
 */
public enum BleTriggerType {
    EDDYSTONE("eddystone"),
    IBEACON("ibeacon");

    private String mType;

    BleTriggerType(String type) {
        mType = type;
    }

    public String getType() {
        return mType;
    }

    /**
     * Matching ignores case, so "IBeacon" gives IBEACON. A null or any other string throws
     * IllegalArgumentException.
     */
    public static BleTriggerType getTriggerType(String type) {
        if (IBEACON.getType().equalsIgnoreCase(type)) {
            return IBEACON;
        } else if (EDDYSTONE.getType().equalsIgnoreCase(type)) {
            return EDDYSTONE;
        }

        throw new IllegalArgumentException("Unknown trigger type: " + type);
    }
}
