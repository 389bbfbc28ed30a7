/*
 * Holds a snapshot of how many trigger events fell in the last hour, day and week, plus the newest
 * event time, and can be passed through a Parcel or Java serialization. writeToParcel writes the
 * three counts and then the timestamp as epoch milliseconds. The Parcel constructor and CREATOR
 * both read them back in that same order, so a new field must go at the same position in all three
 * places.
 */
package com.dorromex.trigger.ble.stats;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Date;

public class BleTriggerRateStatistics implements Parcelable, Serializable{

    private int mEventsInLastHour;
    private int mEventsInLastDay;
    private int mEventsInLastWeek;
    private Date mLastTimestamp;

    public BleTriggerRateStatistics(Date mLastTimestamp, int mEventsInLastHour, int mEventsInLastDay, int mEventsInLastWeek) {
        this.mLastTimestamp = mLastTimestamp;
        this.mEventsInLastHour = mEventsInLastHour;
        this.mEventsInLastDay = mEventsInLastDay;
        this.mEventsInLastWeek = mEventsInLastWeek;
    }

    public Date getLastTimestamp() {
        return mLastTimestamp;
    }

    public int getEventsInLastHour() {
        return mEventsInLastHour;
    }

    public int getEventsInLastDay() {
        return mEventsInLastDay;
    }

    public int getEventsInLastWeek() {
        return mEventsInLastWeek;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(mEventsInLastHour);
        parcel.writeInt(mEventsInLastDay);
        parcel.writeInt(mEventsInLastWeek);

        // A null timestamp is written as 0 because a long slot can't hold null, and readers map it
        // back to null.
        if(mLastTimestamp != null) {
            parcel.writeLong(mLastTimestamp.getTime());
        }else {
            parcel.writeLong(0);
        }
    }

    public BleTriggerRateStatistics(Parcel parcel) {
        mLastTimestamp = null;
        mEventsInLastHour = parcel.readInt();
        mEventsInLastDay = parcel.readInt();
        mEventsInLastWeek = parcel.readInt();

        long date = parcel.readLong();
        // Only positive values become a Date, so 0 and any negative millisecond value both read
        // back as null.
        if(date > 0) {
            mLastTimestamp = new Date(date);
        }
    }

    public static final Parcelable.Creator<BleTriggerRateStatistics> CREATOR = new Parcelable.Creator<BleTriggerRateStatistics>() {

        @Override
        public BleTriggerRateStatistics createFromParcel(Parcel parcel) {
            int eventsInLastHour = parcel.readInt();
            int eventsInLastDay = parcel.readInt();
            int eventsInLastWeek = parcel.readInt();

            // Same read order and null rule as the Parcel constructor, but CREATOR builds the
            // object through the public constructor.
            long date = parcel.readLong();
            Date lastTimestamp = null;
            if(date > 0) {
                lastTimestamp = new Date(date);
            }

            return new BleTriggerRateStatistics(lastTimestamp, eventsInLastHour, eventsInLastDay, eventsInLastWeek);
        }

        @Override
        public BleTriggerRateStatistics[] newArray(int i) {
            return new BleTriggerRateStatistics[i];
        }
    };
}
