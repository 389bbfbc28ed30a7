/*
 * Holds one leg of a route parsed from JSON: mode, headsign, optional service code, start and end
 * places, optional intermediate stops and a polyline decoded into LatLng points. Route builds one
 * per element of its leg list and reads the start and end places for its times. Parceling keeps
 * most fields but drops the intermediate stops, so code that needs them must use an instance built
 * from JSON.
 */
package com.teldera.buslondon.library.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteLeg implements Parcelable{

	private String serviceCode;
	private String mode;
	private String headsign;

	//Duration in milliseconds
	private int duration;

	private String destinationName;

	private RouteLegPlace startPlace;
	private RouteLegPlace endPlace;

	/**
	 * Null when the JSON has no "geometry"; getCoordinates then returns null while copyCoordinates
	 * returns an empty list.
	 */
	private ArrayList<LatLng> coordinates;

	private JSONArray intermediateStops;

	//Number of intermediateStops, not counting the last one
	private int intermediateStopCount;

	private int durationMinutes;
	
	public RouteLeg(JSONObject jsonRouteLeg){
		// Parsing stops at the first JSON or string-index error, which is printed and swallowed,
		// so every field after the failing step keeps its default.
		try {
			 mode = jsonRouteLeg.getString("mode");
			 // optString gives an empty string rather than null when "headsign" is missing.
			 headsign = jsonRouteLeg.optString("headsign");

			startPlace = new RouteLegPlace(jsonRouteLeg.getJSONObject("start"));
			endPlace = new RouteLegPlace(jsonRouteLeg.getJSONObject("end"));

			intermediateStops = jsonRouteLeg.optJSONArray("intermediate_stops");
			// With stops present, the last stop's name is the destination and the count excludes
			// it, so 4 stops give 3; an empty array throws on index -1 and is caught below.
			if(intermediateStops!=null) {
				destinationName = intermediateStops.getJSONObject(intermediateStops.length() - 1).getString("name");
				intermediateStopCount = intermediateStops.length()-1;
			}
			else
				destinationName = endPlace.getName();

			if(!jsonRouteLeg.isNull("service_code"))
				serviceCode=jsonRouteLeg.getString("service_code");

			duration = jsonRouteLeg.getInt("duration");
			// Integer division truncates: 125000 ms gives 125 s and then 2 minutes.
			durationMinutes = (duration/1000)/60;

			//Get polyline coords
			if(jsonRouteLeg.has("geometry")) {
				String geometry = jsonRouteLeg.getJSONObject("geometry").getString("coords");
				// The "coords" string is an encoded polyline decoded by PolyUtil, and the result
				// is copied into an ArrayList.
				coordinates = new ArrayList<>(PolyUtil.decode(geometry));
			}
		}
		catch (JSONException | StringIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}

	public String getServiceCode(){
		return serviceCode;
	}

	public String getMode(){
		return mode;
	}

	public String getHeadsign(){
		return headsign;
	}


	/**
	 * Returns the whole-minute count as text, e.g. "2".
	 */
	public String getDurationMinutes() {
		return String.valueOf(durationMinutes);
	}


	public String getDestinationName(){
		return destinationName;
	}

	public RouteLegPlace getStartPlace(){
		return startPlace;
	}

	public RouteLegPlace getEndPlace(){
		return endPlace;
	}

	public ArrayList<LatLng> getCoordinates()
	{
		return coordinates;
	}

	/**
	 * Builds a new LatLng for each non-null point, so the returned list is independent of this
	 * leg's list; null points are skipped.
	 */
	public ArrayList<LatLng> copyCoordinates(){
		ArrayList<LatLng> newCoords = new ArrayList<>();
		if(getCoordinates()!=null) {
			for (LatLng coord : getCoordinates()) {
				if (coord != null)
					newCoords.add(new LatLng(coord.latitude, coord.longitude));
			}
		}
		return newCoords;
	}

	/**
	 * Reads in the same order writeToParcel writes. The intermediate stops and their count are
	 * not parceled, so they come back as null and 0; durationMinutes is recomputed from duration.
	 */
	protected RouteLeg(Parcel in) {
		this.serviceCode = in.readString();
		this.mode = in.readString();
		this.headsign = in.readString();
		this.duration = in.readInt();
		this.durationMinutes = (duration/1000)/60;
		this.destinationName = in.readString();
		this.startPlace = in.readParcelable(RouteLegPlace.class.getClassLoader());
		this.endPlace = in.readParcelable(RouteLegPlace.class.getClassLoader());
		this.coordinates = in.createTypedArrayList(LatLng.CREATOR);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.serviceCode);
		dest.writeString(this.mode);
		dest.writeString(this.headsign);
		dest.writeInt(this.duration);
		dest.writeString(this.destinationName);
		dest.writeParcelable(this.startPlace, flags);
		dest.writeParcelable(this.endPlace, flags);
		dest.writeTypedList(this.coordinates);
	}

	public static final Parcelable.Creator<RouteLeg> CREATOR = new Parcelable.Creator<RouteLeg>() {
		@Override
		public RouteLeg createFromParcel(Parcel source) {
			return new RouteLeg(source);
		}

		@Override
		public RouteLeg[] newArray(int size) {
			return new RouteLeg[size];
		}
	};

	/**
	 * These four delegate to the place objects and throw NullPointerException when that place was
	 * never parsed.
	 */
	public String getStartLatitude() {
		return startPlace.getLatitude();
	}

	public String getStartLongitude(){
		return startPlace.getLongitude();
	}

	public String getEndLatitude() {
		return endPlace.getLatitude();
	}

	public String getEndLongitude(){
		return endPlace.getLongitude();
	}

	public JSONArray getIntermediateStops(){
		return intermediateStops;
	}

	public int getIntermediateStopCount(){
		return intermediateStopCount;
	}
}
