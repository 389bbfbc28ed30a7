/*
 * Holds a server error message, optional per-field messages and an HTTP status code, and is
 * Parcelable so it can be passed between Android components. writeToParcel and the Parcel
 * constructor must use the same order: message, code, field count, then key and value pairs.
 */
package com.dorromex.tappointauth.connect;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorromex.utility.Parameter;

import java.util.HashMap;
import java.util.Map;

public class TapPointError implements Parcelable {
	private final String mErrorMessage;
	private final Map<String, String> mErrorFields;
	private int mResponseCode;
	
	public TapPointError(String errorMessage, Map<String,String> errorFields, int responseCode){
		Parameter.isNotNullOrEmpty(errorMessage, "Error message must not be null or empty");
		mErrorMessage = errorMessage;
		mErrorFields = errorFields;
		mResponseCode = responseCode;
	}
	
	/**
	 * A null field map is written as a count of 0, so it comes back as an empty HashMap rather
	 * than null.
	 */
	public TapPointError(Parcel in) {
		mErrorMessage = in.readString();
		mResponseCode = in.readInt();
		mErrorFields = new HashMap<String, String>();
		int numOfFields = in.readInt();
		for (int i=0;i<numOfFields;i++) {
			mErrorFields.put(in.readString(), in.readString());
		}
	}
	
	public String getErrorMessage() {
		return mErrorMessage;
	}
	
	public Map<String,String> getErrorFields() {
		return mErrorFields;
	}
	
	public int getResponseCode() {
		return mResponseCode;
	}
	
	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mErrorMessage);
		dest.writeInt(mResponseCode);
		if (mErrorFields != null) {
			int size = mErrorFields.size();
			dest.writeInt(size);
			if (size > 0) {
				for(Map.Entry<String, String> entry : mErrorFields.entrySet()) {
					dest.writeString(entry.getKey());
					dest.writeString(entry.getValue());
				}
			}
		} else {
			// Keep the field count present so the parcel constructor reads it correctly
			dest.writeInt(0);
		}
	}
	
	/**
	 * Android uses this creator to rebuild instances, delegating to the Parcel constructor.
	 */
	public static final Parcelable.Creator<TapPointError> CREATOR
	 = new Parcelable.Creator<TapPointError>() {
		@Override
		public TapPointError createFromParcel(Parcel in) {
			return new TapPointError(in);
		}
		
		@Override
		public TapPointError[] newArray(int size) {
			return new TapPointError[size];
		}
	};
}
