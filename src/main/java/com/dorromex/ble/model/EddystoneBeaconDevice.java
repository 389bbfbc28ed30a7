/*
 * Holds one Eddystone beacon's UID parts, URL, optional telemetry, transmission power and
 * proximity, and moves them across Android parcels. hasUidData, hasUrlData and hasTlmData report
 * which frame kinds have filled the object, so one instance can carry data from UID, URL and TLM
 * frames at once. Equality and hashing use only namespace and instance.
 */
package com.dorromex.ble.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Bluetooth Low Energy Eddystone beacon Device
 */
public class EddystoneBeaconDevice implements Parcelable {

    /**
     * Lower-cased by setNamespace; a null or empty value means no UID data.
     */
    private String mNamespace;
    private String mInstance;
    private int mTransmissionPower;
    private EddystoneTlmData mTlmData;
    private String mUrl;
    private Proximity mProximity;

    public EddystoneBeaconDevice() {
    }

    protected EddystoneBeaconDevice(Parcel in) {
        mNamespace = in.readString();
        mInstance = in.readString();
        mTransmissionPower = in.readInt();
        // Telemetry may be null, and writeParcelable and readParcelable carry that null through
        // the parcel.
        mTlmData = in.readParcelable(EddystoneTlmData.class.getClassLoader());
        // Proximity travels as its ordinal, and the read order here must mirror writeToParcel
        // exactly.
        mProximity = Proximity.values()[in.readInt()];
        mUrl = in.readString();
    }

    public static final Creator<EddystoneBeaconDevice> CREATOR = new Creator<EddystoneBeaconDevice>() {
        @Override
        public EddystoneBeaconDevice createFromParcel(Parcel in) {
            return new EddystoneBeaconDevice(in);
        }

        @Override
        public EddystoneBeaconDevice[] newArray(int size) {
            return new EddystoneBeaconDevice[size];
        }
    };

    public String getNamespace() {
        return mNamespace;
    }

    public String getInstance() {
        return mInstance;
    }

    /**
     * Must not be null, since toLowerCase is called on it; setNamespace follows the same rule.
     */
    public void setInstance(String mInstance) {
        this.mInstance = mInstance.toLowerCase();
    }

    public void setNamespace(String mNamespace) {
        this.mNamespace = mNamespace.toLowerCase();
    }

    public int getTransmissionPower() {
        return mTransmissionPower;
    }

    public void setTransmissionPower(int mTransmissionPower) {
        this.mTransmissionPower = mTransmissionPower;
    }

    public boolean hasTlmData() {
        return mTlmData != null;

    }

    public EddystoneTlmData getTlmData() {
        return mTlmData;
    }

    public void setTlmData(EddystoneTlmData mTlmData) {
        this.mTlmData = mTlmData;
    }

    public boolean hasUrlData() {
        return mUrl != null;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    /**
     * Unlike hasUrlData, this check also treats an empty string as absent.
     */
    public boolean hasUidData() {
        return mNamespace != null && !mNamespace.isEmpty();
    }

    public Proximity getProximity() {
        return mProximity;
    }

    public void setProximity(Proximity mProximity) {
        this.mProximity = mProximity;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EddystoneBeaconDevice that = (EddystoneBeaconDevice) o;

        if (mNamespace != null ? !mNamespace.equals(that.mNamespace) : that.mNamespace != null)
            return false;
        // Power, telemetry, URL and proximity are ignored. A UID reading and a later reading with
        // telemetry for the same namespace and instance therefore compare equal.
        return mInstance != null ? mInstance.equals(that.mInstance) : that.mInstance == null;

    }

    @Override
    public int hashCode() {
        // Combines the same two fields as equals, with null counting as 0.
        int result = mNamespace != null ? mNamespace.hashCode() : 0;
        result = 31 * result + (mInstance != null ? mInstance.hashCode() : 0);
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mNamespace);
        dest.writeString(mInstance);
        dest.writeInt(mTransmissionPower);
        dest.writeParcelable(mTlmData, flags);
        dest.writeInt(mProximity.ordinal());
        dest.writeString(mUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
