package com.dorromex.consumerauth.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorromex.reporting.model.IReportable;
import com.dorromex.utility.Parameter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AbstractConsumerModel
 * <p>
 * An abstract model that defines the properties that a consumer must by implementation.
 * <p>
 */
public abstract class AbstractConsumerModel implements Parcelable, IReportable {

    private static final String JSON_KEY_CONSUMER_ID = "id";

    private final String mConsumerId;

    /**
     * Constructor for this {@link AbstractConsumerModel}
     */
    public AbstractConsumerModel( final String consumerId ) {
        Parameter.isNotNullOrEmpty( consumerId, "Consumer id must not be null or empty" );

        mConsumerId = consumerId;
    }

    /**
     * Creates a new {@link AbstractConsumerModel} instance from a JSONObject.
     */
    public AbstractConsumerModel( final JSONObject jsonObject ) throws JSONException {
        Parameter.isNotNull( jsonObject, "JSON object can't be null" );

        // Throws JSONException when "id" is missing or cannot be read as a string.
        mConsumerId = jsonObject.getString(JSON_KEY_CONSUMER_ID);
    }

    /**
     * Creates a new {@link AbstractConsumerModel} instance from a {@link Parcel}.
     *
     * @param src The parcel containing the details of the object.
     */
    public AbstractConsumerModel( final Parcel src ) {
        Parameter.isNotNull( src, "Parcel must not be null" );

        // Must be the first read, matching writeToParcel, which writes the id before any subclass
        // data.
        mConsumerId = src.readString();
    }

    /**
     * @return The ID of the consumer.
     */
    public String getConsumerId() {
        return mConsumerId;
    }

    /**
     * Populates a Reporting properties map that's representative of the model.
     *
     * @param map the {@link Map} to insert the properties in to.
     */
    public abstract void populateReportingProperties(final Map<String, Object> map);

    @Override
    public Map<String, Object> getProperties() {
        // A new map is built on each call and filled by the subclass, so callers may modify it
        // freely.
        final Map<String, Object> consumerModelProperties = new HashMap<>();
        populateReportingProperties(consumerModelProperties);
        return consumerModelProperties;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The id is written first and subclass fields after. Subclass Parcel constructors must
        // call super(src) before reading their own fields, in the order populateParcel wrote them.
        dest.writeString(mConsumerId);
        populateParcel(dest);
    }

    /**
     * Stores the {@link AbstractConsumerModel} to the specified {@link Parcel}.
     *
     * @param dest The parcel to store this object to.
     */
    public abstract void populateParcel(final Parcel dest);
}
