// Stand-in for Google Play services' Geofence (play-services-location): a circular region with
// the transitions it reports. GeofenceMonitor watches it against the device's locations.
package com.google.android.gms.location;

public final class Geofence {

    public static final long NEVER_EXPIRE = -1L;
    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    /**
     * Play services also has GEOFENCE_TRANSITION_DWELL (4) with a loitering delay, but this stub
     * offers only enter and exit.
     */
    public static final int GEOFENCE_TRANSITION_EXIT = 2;

    private final String mRequestId;
    private final double mLatitude;
    private final double mLongitude;
    private final float mRadius;
    private final long mExpirationDuration;
    private final int mTransitionTypes;

    Geofence(String requestId, double latitude, double longitude, float radius, long expirationDuration, int transitionTypes) {
        mRequestId = requestId;
        mLatitude = latitude;
        mLongitude = longitude;
        mRadius = radius;
        mExpirationDuration = expirationDuration;
        mTransitionTypes = transitionTypes;
    }

    public String getRequestId() {
        return mRequestId;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public float getRadius() {
        return mRadius;
    }

    public long getExpirationDuration() {
        return mExpirationDuration;
    }

    public int getTransitionTypes() {
        return mTransitionTypes;
    }

    @Override
    public String toString() {
        return "Geofence[" + mRequestId + " " + mLatitude + "," + mLongitude + " r=" + mRadius + "m transitions=" + mTransitionTypes + "]";
    }

    public static final class Builder {

        private String mRequestId;
        private double mLatitude;
        private double mLongitude;
        private float mRadius = -1f;
        private long mExpirationDuration = NEVER_EXPIRE;
        private int mTransitionTypes;

        public Builder setRequestId(String requestId) {
            mRequestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            mLatitude = latitude;
            mLongitude = longitude;
            mRadius = radius;
            return this;
        }

        public Builder setExpirationDuration(long millis) {
            mExpirationDuration = millis;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            mTransitionTypes = transitionTypes;
            return this;
        }

        public Geofence build() {
            if (mRequestId == null) {
                throw new IllegalArgumentException("Request ID not set.");
            }
            if (mTransitionTypes == 0) {
                throw new IllegalArgumentException("Transitions types not set.");
            }
            if (mRadius <= 0f) {
                throw new IllegalArgumentException("Geofence region not set.");
            }
            return new Geofence(mRequestId, mLatitude, mLongitude, mRadius, mExpirationDuration, mTransitionTypes);
        }
    }
}
