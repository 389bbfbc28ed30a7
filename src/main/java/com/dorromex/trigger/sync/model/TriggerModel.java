/*
 * Holds one trigger as six strings and lets it pass through Android Parcels. The public
 * constructor rejects a null or empty id, status, type, data or payload and starts the
 * rate-control id as an empty string. TriggerParser fills the rate-control id afterwards through
 * the setter. The Parcel constructor and writeToParcel must read and write the fields in the same
 * order.
 */
package com.dorromex.trigger.sync.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorromex.utility.Parameter;

/**
 * Parcelable model class that represents a trigger.
 */
public class TriggerModel implements Parcelable {

    /**
     * Status values defined for comparison with getStatus(); the constructor does not restrict
     * status to them.
     */
    public static final String TRIGGER_STATUS_DELETED = "deleted";
    public static final String TRIGGER_STATUS_LIVE = "live";

    private String mId;
    private String mStatus;
    private String mType;
    private String mDataJson;
    private String mPayloadJson;
    private String mRateControlId;


    /**
     * Constructor.
     * @param id the identifier of the trigger.
     * @param status the status of the trigger.
     * @param type the type of the trigger.
     * @param dataJson the data Json of the trigger.
     * @param payloadJson the payload Json of the trigger.
     */
    public TriggerModel(String id, String status, String type, String dataJson, String payloadJson) {
        Parameter.isNotNullOrEmpty(id, "Parameter id cannot be null or empty.");
        Parameter.isNotNullOrEmpty(status, "Parameter status cannot be null or empty.");
        Parameter.isNotNullOrEmpty(type, "Parameter type cannot be null or empty.");
        Parameter.isNotNullOrEmpty(dataJson, "Parameter dataJson cannot be null or empty.");
        Parameter.isNotNullOrEmpty(payloadJson, "Parameter payloadJson cannot be null or empty.");

        mId = id;
        mStatus = status;
        mType = type;
        mDataJson = dataJson;
        mPayloadJson = payloadJson;
        // Stays empty until setRateControlId is called. TriggerParser passes the optional JSON
        // value, which org.json's optString returns as empty when the key is absent.
        mRateControlId = "";
    }

    /**
     * Restores fields in writeToParcel's order; unlike the public constructor it does not check
     * for empty values.
     */
    public TriggerModel(Parcel in) {
        Parameter.isNotNull(in, "Parcel must not be null");

        mId = in.readString();
        mStatus = in.readString();
        mType = in.readString();
        mDataJson = in.readString();
        mPayloadJson = in.readString();
        mRateControlId = in.readString();
    }

    /**
     * Parcelable requires this static CREATOR field; it rebuilds models through the Parcel
     * constructor.
     */
    public static final Creator<TriggerModel> CREATOR = new Creator<TriggerModel>() {
        @Override
        public TriggerModel createFromParcel(Parcel in) {
            return new TriggerModel(in);
        }

        @Override
        public TriggerModel[] newArray(int size) {
            return new TriggerModel[size];
        }
    };

    public String getPayloadJson() {
        return mPayloadJson;
    }

    public String getDataJson() {
        return mDataJson;
    }

    public String getType() {
        return mType;
    }

    public String getStatus() {
        return mStatus;
    }

    public String getId() {
        return mId;
    }

    public String getRateControlId() {
        return mRateControlId;
    }

    /**
     * Accepts any value, including null, without the checks the constructor applies.
     */
    public void setRateControlId(String rateControlId) {
        mRateControlId = rateControlId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is id, status, type, data, payload, rate-control id; reordering breaks the
        // Parcel constructor.
        dest.writeString(mId);
        dest.writeString(mStatus);
        dest.writeString(mType);
        dest.writeString(mDataJson);
        dest.writeString(mPayloadJson);
        dest.writeString(mRateControlId);
    }
}
