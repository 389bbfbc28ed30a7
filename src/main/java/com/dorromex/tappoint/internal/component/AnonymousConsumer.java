/*
 * Represents a consumer known only by its ID. Each constructor hands its source (an ID, JSON or a
 * Parcel) to the base model, and a Parcelable creator rebuilds instances from a parcel.
 */
package com.dorromex.tappoint.internal.component;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorromex.consumerauth.model.AbstractConsumerModel;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** A consumer model for an anonymous consumer of the SDK. */
class AnonymousConsumer extends AbstractConsumerModel {

    AnonymousConsumer(String consumerId) {
        super(consumerId);
    }

    AnonymousConsumer(JSONObject json) throws JSONException {
        super(json);
    }

    AnonymousConsumer(Parcel parcel) {
        super(parcel);
    }

    /** {@inheritDoc} */
    @Override
    public void populateParcel(Parcel dest) {

    }

    /** {@inheritDoc} */
    @Override
    public void populateReportingProperties(Map<String, Object> properties) {

    }

    /**
     * Android needs this creator to unparcel the type. createFromParcel delegates to the Parcel
     * constructor, which passes the parcel on to the base class.
     */
    public static final Parcelable.Creator<AnonymousConsumer> CREATOR = new Parcelable.Creator<AnonymousConsumer>() {

        @Override
        public AnonymousConsumer[] newArray(int size) {
            return new AnonymousConsumer[size];
        }

        @Override
        public AnonymousConsumer createFromParcel(Parcel in) {
            return new AnonymousConsumer(in);
        }
    };
}
