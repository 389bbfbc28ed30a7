/*
 * Holds one Eddystone telemetry reading (battery voltage, temperature, time since boot and PDU
 * count) and moves it across Android parcels. The setters store values as given, with no unit
 * conversion or range checks. Unlike the device classes, equality compares every field.
 */
package com.dorromex.ble.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Bluetooth Low Energy Eddystone beacon Device Telemetry data
 */
public class EddystoneTlmData implements Parcelable {
    private int mBatteryVoltage;
    private float mTemperature;
    private int mTimeSinceBoot;
    private int mPduCount;

    public EddystoneTlmData() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them; reordering one side without the
     * other mixes values up.
     */
    protected EddystoneTlmData(Parcel in) {
        mBatteryVoltage = in.readInt();
        mTemperature = in.readFloat();
        mTimeSinceBoot = in.readInt();
        mPduCount = in.readInt();
    }

    public static final Creator<EddystoneTlmData> CREATOR = new Creator<EddystoneTlmData>() {
        @Override
        public EddystoneTlmData createFromParcel(Parcel in) {
            return new EddystoneTlmData(in);
        }

        @Override
        public EddystoneTlmData[] newArray(int size) {
            return new EddystoneTlmData[size];
        }
    };

    public float getTemperature() {
        return mTemperature;
    }

    public void setTemperature(float mTemperature) {
        this.mTemperature = mTemperature;
    }

    public int getBatteryVoltage() {
        return mBatteryVoltage;
    }

    public void setBatteryVoltage(int mBatteryVoltage) {
        this.mBatteryVoltage = mBatteryVoltage;
    }

    public int getPduCount() {
        return mPduCount;
    }

    public void setPduCount(int mPduCount) {
        this.mPduCount = mPduCount;
    }

    public int getTimeSinceBoot() {
        return mTimeSinceBoot;
    }

    public void setTimeSinceBoot(int mTimeSinceBoot) {
        this.mTimeSinceBoot = mTimeSinceBoot;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mBatteryVoltage);
        dest.writeFloat(mTemperature);
        dest.writeInt(mTimeSinceBoot);
        dest.writeInt(mPduCount);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EddystoneTlmData that = (EddystoneTlmData) o;

        if (mBatteryVoltage != that.mBatteryVoltage) return false;
        // Float.compare treats NaN as equal to NaN and keeps -0.0f and +0.0f apart, unlike ==.
        if (Float.compare(that.mTemperature, mTemperature) != 0) return false;
        if (mTimeSinceBoot != that.mTimeSinceBoot) return false;
        return mPduCount == that.mPduCount;

    }

    @Override
    public int hashCode() {
        // Starts at 17 and folds each field in with factor 31, so the same four values always hash
        // alike.
        int result = 17;
        result = 31 * result + mBatteryVoltage;
        // Both +0.0f and -0.0f hash as 0, since -0.0f != +0.0f is false. Other values, NaN
        // included, hash by their bit pattern, which keeps hashCode consistent with equals.
        result = 31 * result + (mTemperature != +0.0f ? Float.floatToIntBits(mTemperature) : 0);
        result = 31 * result + mTimeSinceBoot;
        result = 31 * result + mPduCount;
        return result;
    }
}
