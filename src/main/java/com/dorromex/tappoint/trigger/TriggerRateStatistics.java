package com.dorromex.tappoint.trigger;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * Counts of trigger events from one source over the last hour, day and week, plus the time of the
 * latest event. All values are taken as of the most recent trigger.
 */
public class TriggerRateStatistics implements Parcelable {

    /**
     * Tag for logging purposes.
     */
    private static final String TAG = TriggerRateStatistics.class.getSimpleName();

    /**
     * The counts are plain ints with no range or ordering check between them.
     */
    private int mEventsInTheLastWeek = 0;
    private int mEventsInTheLastDay = 0;
    private int mEventsInTheLastHour = 0;
    private Date mLastEventTimestamp;

    /**
     * Constructs a new statistics object. All values should be evaluated as of the time of the most
     * recent trigger.
     *
     * @param lastEvent
     *         The timestamp of the last {@link Trigger} event.
     * @param eventsInTheLastHour
     *         The total number of {@link Trigger} events which have happened in the last hour.
     * @param eventsInTheLastDay
     *         The total number of {@link Trigger} events which have happened in the last day.
     * @param eventsInTheLastWeek
     *         The total number of {@link Trigger} events which have happened in the last week.
     */
    TriggerRateStatistics(Date lastEvent, int eventsInTheLastHour, int eventsInTheLastDay,
            int eventsInTheLastWeek) {
        mLastEventTimestamp = lastEvent;
        mEventsInTheLastHour = eventsInTheLastHour;
        mEventsInTheLastDay = eventsInTheLastDay;
        mEventsInTheLastWeek = eventsInTheLastWeek;
    }

    /**
     * A {@link Date} representing the last time the trigger was seen.
     *
     * @return last time a trigger was seen or {@code null} if no trigger was seen.
     */
    public Date getLastEventTimestamp() {
        return mLastEventTimestamp;
    }

    /**
     * Total number of events over the last 60 minutes.
     *
     * @return number of trigger events in the last hour.
     */
    public int getEventsInTheLastHour() {
        return mEventsInTheLastHour;
    }

    /**
     * Total number of events over the last 24 hours.
     *
     * @return number of trigger events in the last day.
     */
    public int getEventsInTheLastDay() {
        return mEventsInTheLastDay;
    }

    /**
     * Total number of events over the last 7 days.
     *
     * @return number of trigger events in the last week.
     */
    public int getEventsInTheLastWeek() {
        return mEventsInTheLastWeek;
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<TriggerRateStatistics> CREATOR = new Parcelable.Creator<TriggerRateStatistics>
            () {
        public TriggerRateStatistics createFromParcel(Parcel in) {
            // Fields are read in the same order writeToParcel writes them: hour, day, week, then
            // timestamp millis.
            int eventsInLastHour = in.readInt();
            int eventsInLastDay = in.readInt();
            int eventsInLastWeek = in.readInt();
            long lastEventTimestampInMillis = in.readLong();

            // we might have a null date, in which case the long will be zero
            Date lastEventTimestamp = null;
            // Zero stands for a missing date. Any timestamp at or before the epoch (0 or negative
            // millis) therefore reads back as null.
            if (lastEventTimestampInMillis > 0) {
                lastEventTimestamp = new Date(lastEventTimestampInMillis);
            }

            return new TriggerRateStatistics(lastEventTimestamp, eventsInLastHour, eventsInLastDay,
                    eventsInLastWeek);
        }

        public TriggerRateStatistics[] newArray(int size) {
            return new TriggerRateStatistics[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(mEventsInTheLastHour);
        parcel.writeInt(mEventsInTheLastDay);
        parcel.writeInt(mEventsInTheLastWeek);

        // A null date is written as 0 millis, which the creator turns back into null.
        if (mLastEventTimestamp != null) {
            parcel.writeLong(mLastEventTimestamp.getTime());
        } else {
            parcel.writeLong(0);
        }
    }
}
