package com.dorromex.tappoint.trigger;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.dorromex.utility.Parameter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one detected trigger. It is parcelled as the id, then the payload text, then the
 * statistics.
 */
public class Trigger implements Parcelable {

    private static final String TAG = "Trigger";

    // Fields
    private final String mTriggerId;
    private JSONObject mTriggerPayload;
    private TriggerRateStatistics mTriggerRateStatistics;

    /**
     * Constructor is package private.
     *
     * @param triggerId
     *         The trigger id.
     * @param triggerPayload
     *         The trigger payload.
     * @param triggerRateStatistics
     *         The trigger rate statistics which were appropriate around the time this trigger was
     *         detected.
     */
    Trigger(String triggerId, JSONObject triggerPayload, TriggerRateStatistics triggerRateStatistics) {
        // The id must be non-empty and the payload non-null. The statistics may be null.
        Parameter.isNotNullOrEmpty(triggerId, "Parameter triggerId must not be null or empty.");
        Parameter.isNotNull(triggerPayload, "Parameter triggerPayload must not be null.");

        mTriggerId = triggerId;
        mTriggerPayload = triggerPayload;
        mTriggerRateStatistics = triggerRateStatistics;
    }

    /**
     * @return the trigger id.
     */
    public String getTriggerId() {
        return mTriggerId;
    }

    /**
     * @return the trigger payload.
     */
    public JSONObject getTriggerPayload() {
        return mTriggerPayload;
    }

    /**
     * Each trigger contains statistics about the recent triggers which were seen from the same
     * source (be that beacon, location etc.).
     *
     * @return The trigger rate statistics associated with the trigger source or {@code null} if
     * none are available.
     */
    public TriggerRateStatistics getTriggerRateStatistics() {
        return mTriggerRateStatistics;
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Trigger> CREATOR = new Parcelable.Creator<Trigger>() {
        public Trigger createFromParcel(Parcel in) {
            String triggerId = in.readString();
            // The read order must match writeToParcel: id, payload string, then statistics.
            String jsonPayload = in.readString();
            TriggerRateStatistics rateStatistics = (TriggerRateStatistics) in
                    .readValue(TriggerRateStatistics.class.getClassLoader());

            // We have to parse the JSON payload.
            Trigger trigger = null;
            // If the payload text fails to parse, only a debug log is written and null is returned
            // instead of a Trigger.
            try {
                trigger = new TriggerBuilder()
                        .setTriggerId(triggerId)
                        .setTriggerPayload(new JSONObject(jsonPayload))
                        .setTriggerRateStatistics(rateStatistics)
                        .build();
            } catch (JSONException e) {
                Log.d(TAG, "Unable to construct Trigger from Parcel.");
            }

            return trigger;
        }

        public Trigger[] newArray(int size) {
            return new Trigger[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mTriggerId);
        // The payload travels as its JSON text and is parsed again on read, so a round trip yields
        // a new JSONObject with equal content.
        parcel.writeString(mTriggerPayload.toString());
        // writeValue accepts null, so a trigger without statistics reads back with null
        // statistics.
        parcel.writeValue(mTriggerRateStatistics);
    }
}
