/*
 * Holds one iBeacon's UUID, major, minor, transmission power and proximity, and moves it across
 * Android parcels. The Parcel constructor reads fields in exactly the order writeToParcel writes
 * them, so the two must change together. Equality and hashing use only UUID, major and minor. Two
 * readings of the same beacon with different power or proximity therefore compare equal.
 */
package com.dorromex.ble.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Bluetooth Low Energy iBeacon Device (Apple)
 */
public class AppleBeaconDevice implements Parcelable {
    /**
     * Kept lower case by setUuid, so values set through the setter compare equal regardless of
     * their input case.
     */
    private String mUuid;
    private int mMajor;
    private int mMinor;
    private int mTransmissionPower;
    private Proximity mProximity;

    public AppleBeaconDevice() {
    }

    protected AppleBeaconDevice(Parcel in) {
        mMajor = in.readInt();
        mMinor = in.readInt();
        mUuid = in.readString();
        mTransmissionPower = in.readInt();
        // Proximity travels as its ordinal, so reordering the Proximity constants changes what a
        // written index means.
        mProximity = Proximity.values()[in.readInt()];
    }

    public static final Creator<AppleBeaconDevice> CREATOR = new Creator<AppleBeaconDevice>() {
        @Override
        public AppleBeaconDevice createFromParcel(Parcel in) {
            return new AppleBeaconDevice(in);
        }

        @Override
        public AppleBeaconDevice[] newArray(int size) {
            return new AppleBeaconDevice[size];
        }
    };

    public String getUuid() {
        return mUuid;
    }

    public int getMajor() {
        return mMajor;
    }

    public int getMinor() {
        return mMinor;
    }

    public int getTransmissionPower() {
        return mTransmissionPower;
    }

    public void setMajor(int mMajor) {
        this.mMajor = mMajor;
    }

    public void setMinor(int mMinor) {
        this.mMinor = mMinor;
    }

    public void setTransmissionPower(int mTransmissionPower) {
        this.mTransmissionPower = mTransmissionPower;
    }

    /**
     * Must not be null, since toLowerCase is called on it; "ABC-1" and "abc-1" are both stored as
     * "abc-1".
     */
    public void setUuid(String mUuid) {
        //Standard format as defined by the java.util.UUID class
        this.mUuid = mUuid.toLowerCase();
    }

    public Proximity getProximity() {
        return mProximity;
    }

    public void setProximity(Proximity mProximity) {
        this.mProximity = mProximity;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(mMajor);
        parcel.writeInt(mMinor);
        parcel.writeString(mUuid);
        parcel.writeInt(mTransmissionPower);
        parcel.writeInt(mProximity.ordinal());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AppleBeaconDevice that = (AppleBeaconDevice) o;

        if (mMajor != that.mMajor) return false;
        if (mMinor != that.mMinor) return false;
        // Transmission power and proximity are left out here, matching hashCode, which combines
        // the same three fields.
        return mUuid != null ? mUuid.equals(that.mUuid) : that.mUuid == null;

    }

    @Override
    public int hashCode() {
        int result = mMajor;
        result = 31 * result + mMinor;
        result = 31 * result + (mUuid != null ? mUuid.hashCode() : 0);
        return result;
    }


}
