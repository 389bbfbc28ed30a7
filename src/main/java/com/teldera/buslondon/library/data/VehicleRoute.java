/*
 * Holds a vehicle's ordered list of route stops, parsed from a "stop-timetable" JSON array through
 * RouteStop.fromJson and passed between components as a Parcelable. The parcel constructor reads
 * the id and then the stop list, in the same order writeToParcel writes them.
 */
package com.teldera.buslondon.library.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VehicleRoute implements Parcelable {

    /**
     * Not filled by fromJson; only setVehicleId or a parcel sets it.
     */
    private String vehicleId;
    private ArrayList<RouteStop> stops;

    protected VehicleRoute( Parcel in ) {
        vehicleId = in.readString();
        // Rebuilds each stop through RouteStop.CREATOR, matching the writeTypedList call below.
        stops = in.createTypedArrayList( RouteStop.CREATOR );
    }

    @Override
    public void writeToParcel( Parcel dest, int flags ) {
        dest.writeString( vehicleId );
        dest.writeTypedList( stops );
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VehicleRoute> CREATOR = new Creator<VehicleRoute>() {

        @Override
        public VehicleRoute createFromParcel( Parcel in ) {
            return new VehicleRoute( in );
        }

        @Override
        public VehicleRoute[] newArray( int size ) {
            return new VehicleRoute[size];
        }
    };

    /**
     * Returns null for null input, and the stops stay null when there is no "stop-timetable"
     * array. An entry that is not a JSON object yields null from optJSONObject, and
     * RouteStop.fromJson returns null for it, so the list keeps array order and may hold null
     * elements.
     */
    public static VehicleRoute fromJson( JSONObject json ) {
        VehicleRoute element = null;
        if( json != null ) {
            element = new VehicleRoute();
            JSONArray stops = json.optJSONArray( "stop-timetable" );
            if( stops != null ) {
                ArrayList<RouteStop> stopList = new ArrayList<>();
                for( int i = 0; i < stops.length(); i++ ) {
                    stopList.add( RouteStop.fromJson( stops.optJSONObject( i ) ) );
                }
                element.setStops( stopList );
            }
        }
        return element;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId( String vehicleId ) {
        this.vehicleId = vehicleId;
    }

    public VehicleRoute() {
    }

    public ArrayList<RouteStop> getStops() {
        return stops;
    }

    public void setStops( ArrayList<RouteStop> stops ) {
        this.stops = stops;
    }

}
