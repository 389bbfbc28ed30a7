/*
 * Holds one stop or place of a leg, parsed from JSON or restored from a Parcel: optional name,
 * codes, indicator and coordinates kept as strings, plus a timestamp shown as hour and minute.
 * RouteLeg creates the start and end places and Route reads their time text. The parsed Date is
 * not parceled, so after unparceling only the formatted text remains.
 */
package com.teldera.buslondon.library.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class RouteLegPlace implements Parcelable{
	private String name;
	private String stopCode;
	private String mxdStopCode;
	private String indicator;
	/**
	 * Never set from JSON; it only gets a value from a Parcel.
	 */
	private String placeCode;
	//Time format is HH:mm
	private String time;

	private String latitude;
	private String longitude;
	/**
	 * Set only by the JSON constructor; null after unparceling and when parsing fails.
	 */
	private Date dateTime;

	public RouteLegPlace(JSONObject jsonPlace)
	{
		// Each optional key is skipped when missing or JSON null, leaving the field null; "time"
		// is required, and a missing or malformed value ends parsing with time still null.
		try {
			if(!jsonPlace.isNull("name"))
				name = jsonPlace.getString("name");
			if(!jsonPlace.isNull("stop-code"))
				stopCode = jsonPlace.getString("stop-code");
			if(!jsonPlace.isNull("mxd-stop-code"))
				mxdStopCode = jsonPlace.getString("mxd-stop-code");
			if(!jsonPlace.isNull("indicator"))
				indicator = jsonPlace.getString("indicator");

			if(!jsonPlace.isNull("geo_lat"))
				latitude = jsonPlace.getString("geo_lat");
			if(!jsonPlace.isNull("geo_long"))
				longitude = jsonPlace.getString("geo_long");

			String datetime = jsonPlace.getString("time");
			// The pattern needs a numeric zone such as +0000 after the seconds.
			SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.UK);
			parser.setTimeZone(TimeZone.getTimeZone("UTC"));
			dateTime = parser.parse(datetime);

			//Formatter to show only HH:mm
			String pattern = "HH:mm";
			// No time zone is set here, so the hour and minute follow the device's default zone:
			// 10:05 at +0000 prints 11:05 in a zone one hour ahead.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.UK);
			time = simpleDateFormat.format(dateTime);
		}
		catch (JSONException | ParseException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Reads fields in the order writeToParcel writes them; dateTime is left null.
	 */
	protected RouteLegPlace(Parcel in) {
		this.name = in.readString();
		this.stopCode = in.readString();
		this.mxdStopCode = in.readString();
		this.indicator = in.readString();
		this.placeCode = in.readString();
		this.time = in.readString();
		this.latitude = in.readString();
		this.longitude = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
		dest.writeString(this.stopCode);
		dest.writeString(this.mxdStopCode);
		dest.writeString(this.indicator);
		dest.writeString(this.placeCode);
		dest.writeString(this.time);
		dest.writeString(this.latitude);
		dest.writeString(this.longitude);
	}

	public static final Parcelable.Creator<RouteLegPlace> CREATOR = new Parcelable.Creator<RouteLegPlace>() {
		@Override
		public RouteLegPlace createFromParcel(Parcel source) {
			return new RouteLegPlace(source);
		}

		@Override
		public RouteLegPlace[] newArray(int size) {
			return new RouteLegPlace[size];
		}
	};

	public String getName(){
		return name;
	}

	public String getTime(){
		return time;
	}
	
	public String getIndicator(){
		return indicator;
	}
	
	public String getLatitude(){
		return latitude;
	}
	
	public String getLongitude(){
		return longitude;
	}

}
