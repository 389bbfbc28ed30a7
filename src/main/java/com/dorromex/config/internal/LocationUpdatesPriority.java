package com.dorromex.config.internal;

import android.util.SparseArray;

import com.google.android.gms.location.LocationRequest;

/**
 * Defines permitted priority type. Should be used by {@link TappointConfig#getRelevantLocationUpdatesPriority()}
 * and {@link TappointConfig#getLocationUpdatesPriority()}. Wrapper for {@link com.google.android.gms.location.LocationRequest}
 */
public enum  LocationUpdatesPriority {

    /** Use highest power consumption. */
    HIGH(1),

    /** Use medium power consumption. */
    BALANCED(2),

    /** Use lowest power consumption. */
    LOW(3),

    /** Use no power consumption. */
    NO_POWER(4);

    /**
     * Keyed by the persisted value (1 to 4), not by the LocationRequest constant.
     */
    private static final SparseArray<LocationUpdatesPriority> mapping = new SparseArray<>();

    static {
        // Enum constants are created before this static block runs, so values() is fully populated
        // here.
        for (LocationUpdatesPriority p : LocationUpdatesPriority.values()) {
            mapping.put(p.value, p);
        }
    }

    private int value;

    LocationUpdatesPriority(int value) {this.value = value;}

    public int getValue() {
        return value;
    }

    /**
     * Returns null for any value without a constant, such as 0 or 5, so callers must handle null.
     */
    public static LocationUpdatesPriority fromInt(int value) {
        return mapping.get(value);
    }

    /**
     * Maps to the LocationRequest constant. The persisted number is getValue(), not this result.
     */
    public int getLocationRequestValue() {
        switch(this) {
            case LOW:
                return LocationRequest.PRIORITY_LOW_POWER;
            case HIGH:
                return LocationRequest.PRIORITY_HIGH_ACCURACY;
            case BALANCED:
                return LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
            case NO_POWER:
                return LocationRequest.PRIORITY_NO_POWER;
        }
        // Needed for compilation; every constant is handled above.
        return -1;
    }
}
