/*
 * Immutable, parcelable pair of an application id and token. The public constructor rejects null
 * or empty values, while the Parcel constructor restores whatever strings the parcel holds.
 */
package com.dorromex.tappointauth.application.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorromex.utility.Parameter;

public class ApplicationModel implements Parcelable {
    private final String mId;
    private final String mToken;

    public ApplicationModel(String id, String token) {
        Parameter.isNotNullOrEmpty(id, "Id must not be null or empty");
        Parameter.isNotNullOrEmpty(token, "Token must not be null or empty");
        mId = id;
        mToken = token;
    }

    /**
     * Reads fields in the order writeToParcel wrote them, id then token, without the empty checks
     * of the other constructor, so either may come back null.
     */
    public ApplicationModel(Parcel in) {
        Parameter.isNotNull(in, "Parcel must not be null");
        mId = in.readString();
        mToken = in.readString();
    }

    public String getId() {
        return mId;
    }

    public String getToken() {
        return mToken;
    }

    // _________________________________________________________________________________________________
    // Methods from superclass/interfaces
    // All these methods must support Null values for each parameter
    // -------------------------------------------------------------------------------------------------

    @Override
    public int hashCode() {
        // Null-tolerant hash: with an id hash of 5 and a token hash of 7 the result is (31 + 5) *
        // 31 + 7 = 1123.
        int result = 31 + (mId == null ? 0 : mId.hashCode());
        result = 31 * result + (mToken == null ? 0 : mToken.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object object) {
        boolean result = false;
        if (object != null && object instanceof ApplicationModel) {
            ApplicationModel applicationModel = (ApplicationModel) object;
            // Equal only when the other object is an ApplicationModel with the same id and the
            // same token.
            if (applicationModel.getId().equals(mId) && applicationModel.getToken().equals(mToken)) {
                result = true;
            }
        }
        return result;
    }

    // _________________________________________________________________________________________________
    // Implementation of Parcelable
    // All these methods must support Null values for each parameter
    // -------------------------------------------------------------------------------------------------

    @Override
    public int describeContents() {
        // No file descriptors are held, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the order the Parcel constructor reads.
        dest.writeString(mId);
        dest.writeString(mToken);
    }

    /**
     * Used by Parcel to rebuild instances through the Parcel constructor and to size arrays of
     * them.
     */
    public static final Parcelable.Creator<ApplicationModel> CREATOR = new Parcelable.Creator<ApplicationModel>() {

        @Override
        public ApplicationModel createFromParcel(Parcel source) {
            return new ApplicationModel(source);
        }

        @Override
        public ApplicationModel[] newArray(int size) {
            return new ApplicationModel[size];
        }
    };
}
