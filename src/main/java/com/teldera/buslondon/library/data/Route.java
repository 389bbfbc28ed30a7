/*
 * Holds one journey built from a JSON object with a "leg_list" array. Each element becomes a
 * RouteLeg, BUS legs are counted, and the total minutes run from the first leg's start time to the
 * last leg's end time. Fare is not read from JSON; callers set it through setFare, which turns a
 * value in hundredths into pound text. The Parcel constructor and writeToParcel must keep the same
 * field order.
 */
package com.teldera.buslondon.library.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class Route implements Parcelable
{
	
	public static final Parcelable.Creator<Route> CREATOR = new Parcelable.Creator<Route>() {
        @Override
        public Route createFromParcel(Parcel source) {
            return new Route(source);
        }

        @Override
        public Route[] newArray(int size) {
            return new Route[size];
        }
    };

	/**
	 * Stays null if "leg_list" is missing, which the time getters handle by returning an empty
	 * string.
	 */
	private ArrayList<RouteLeg> legs;
	private int busLegCount;
	/**
	 * Overwritten on each loop pass, so it ends as the last leg's "duration" string.
	 */
	private String legDuration;
	//Total duration of the route in minutes
	private int durationMinutes;
	private String fare;

	public Route(JSONObject jsonRoute)
	{
		// Any exception is printed and swallowed, leaving fields as far as parsing got; an empty
		// "leg_list" throws at getJSONObject(0), so legs stays empty and the duration stays 0.
		try{
			JSONArray routeLegs = jsonRoute.getJSONArray("leg_list");
			legs = new ArrayList<>();

			for(int i = 0 ; i < routeLegs.length() ; i++)
			{
				RouteLeg leg = new RouteLeg(routeLegs.getJSONObject(i));
				legDuration=routeLegs.getJSONObject(i).getString("duration");

				if(routeLegs.getJSONObject(i).getString("mode").equals("BUS"))
					busLegCount++;

				legs.add(leg);
			}
			String startTime = routeLegs.getJSONObject(0).getJSONObject("start").getString("time");
			String endTime = routeLegs.getJSONObject(routeLegs.length()-1).getJSONObject("end").getString("time");

			SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.UK);
			parser.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date date1 = parser.parse(startTime);
			Date date2 = parser.parse(endTime);
			// The cast applies to the millisecond difference before dividing; 10:00 to 10:45 gives
			// 2,700,000 ms, so 45 minutes.
			durationMinutes = (int) (date2.getTime() - date1.getTime())/1000/60; //In minutes

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public ArrayList<RouteLeg> getLegs()
	{return legs;}

	public String getStartTime(){
		if(legs == null || legs.isEmpty()){
			return "";
		}
		return legs.get(0).getStartPlace().getTime();
	}
	
	public String getEndTime(){
		if(legs == null || legs.isEmpty()){
			return "";
		}
		return legs.get(legs.size()-1).getEndPlace().getTime();
	}

	public int getDurationMinutes(){
		return durationMinutes;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads in the same order writeToParcel writes.
	 */
	public Route(Parcel in) {
		this.legDuration = in.readString();
		this.busLegCount = in.readInt();
		this.legs = in.createTypedArrayList(RouteLeg.CREATOR);
		this.durationMinutes = in.readInt();
		this.fare = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.legDuration);
		dest.writeInt(this.busLegCount);
		dest.writeTypedList(this.legs);
		dest.writeInt(this.durationMinutes);
		dest.writeString(this.fare);
	}

	public void setFare(String fare){
		// Only the text "0", in any case, yields an empty fare; a null argument throws, and
		// non-numeric text throws NumberFormatException.
		if(!fare.equalsIgnoreCase("0")) {
			double fareDouble = Double.valueOf(fare);
			fareDouble = fareDouble / 100;
			// Pattern ".00" has no minimum integer digit and uses the default locale's symbols:
			// "250" gives "2.50", while "50" gives ".50".
			DecimalFormat df = new DecimalFormat(".00");
			fare = String.valueOf(df.format(fareDouble));
			//Poundsymbol
			this.fare = "\u00A3" + fare;
		}
		else {
			this.fare = "";
		}
	}

	public String getFare(){
		return fare;
	}
}
