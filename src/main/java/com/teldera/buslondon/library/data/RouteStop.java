/*
 * Holds one stop on a vehicle's route, built from a JSON object by fromJson and passed between
 * Android components as a Parcelable. fromJson maps each JSON key to a field and falls back to
 * null, or -1 for integers, when the key is absent. It also turns a JSON null indicator into a
 * real null and sets a location only when both coordinates are present. The parcel constructor
 * reads fields in exactly the order writeToParcel writes them, so the two must change together.
 */
package com.teldera.buslondon.library.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RouteStop implements Parcelable {

    private String name;
    private String arrivalTime;
    private String destination;
    /**
     * Set to -1 by fromJson when the JSON has no usable value; bearing follows the same rule.
     */
    private int direction;
    private String code;
    private int bearing;
    private String compass;
    private String directionName;
    private String state;
    /**
     * Null unless both latitude and longitude were present in the JSON.
     */
    private LatLng location;
    private String stopPointIndicator;
    /**
     * Null when the JSON had no issues array; hasIssues treats null and empty alike.
     */
    private ArrayList<String> issues;
    private String serviceId;

    /**
     * Must mirror writeToParcel field for field, because a Parcel carries no field names and a
     * swapped or missing read shifts every later value.
     */
    protected RouteStop( Parcel in ) {
        name = in.readString();
        arrivalTime = in.readString();
        destination = in.readString();
        direction = in.readInt();
        code = in.readString();
        bearing = in.readInt();
        compass = in.readString();
        directionName = in.readString();
        state = in.readString();
        // LatLng's class loader is needed to rebuild the nested Parcelable; a null location
        // written by writeParcelable reads back as null.
        location = in.readParcelable( LatLng.class.getClassLoader() );
        stopPointIndicator = in.readString();
        // Reads the list written by writeStringList, and a null list comes back as null.
        issues = in.createStringArrayList();
        serviceId = in.readString();
    }

    @Override
    public void writeToParcel( Parcel dest, int flags ) {
        dest.writeString( name );
        dest.writeString( arrivalTime );
        dest.writeString( destination );
        dest.writeInt( direction );
        dest.writeString( code );
        dest.writeInt( bearing );
        dest.writeString( compass );
        dest.writeString( directionName );
        dest.writeString( state );
        dest.writeParcelable( location, flags );
        dest.writeString( stopPointIndicator );
        dest.writeStringList( issues );
        dest.writeString( serviceId );
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RouteStop> CREATOR = new Creator<RouteStop>() {
        @Override
        public RouteStop createFromParcel( Parcel in ) {
            return new RouteStop( in );
        }

        @Override
        public RouteStop[] newArray( int size ) {
            return new RouteStop[size];
        }
    };

    /**
     * Returns null for a null object; otherwise missing string keys become null and missing
     * integer keys become -1. Keys such as "arrive" and "dir" fill fields with different names.
     */
    public static RouteStop fromJson( JSONObject jsonObject ) {
        RouteStop element = null;

        if( jsonObject != null ) {
            element = new RouteStop();

            element.setName( jsonObject.optString( "name", null ) );
            element.setArrivalTime( jsonObject.optString( "arrive", null ) );
            element.setDestination( jsonObject.optString( "destination", null ) );
            element.setDirection( jsonObject.optInt( "direction", -1 ) );
            element.setCode( jsonObject.optString( "code", null ) );
            element.setBearing( jsonObject.optInt( "bearing", -1 ) );
            element.setCompass( jsonObject.optString( "compass", null ) );
            element.setDirectionName( jsonObject.optString( "dir", null ) );
            element.setState( jsonObject.optString( "state", null ) );

            String indicator = jsonObject.optString( "stop-point-indicator", null );
            // optString hands back a JSON null value as the text "null" rather than the fallback,
            // so it is turned back into a real null here.
            if( indicator != null && indicator.equals( "null" ) ) {
                indicator = null; // Stupid JSON.
            }
            element.setStopPointIndicator( indicator );

            element.setServiceId( jsonObject.optString( "service-id", null ) );

            // Location.
            double lat = jsonObject.optDouble( "latitude", -999 );
            double lng = jsonObject.optDouble( "longitude", -999 );

            if( lat != -999 && lng != -999 ) {
                element.setLocation( new LatLng( lat, lng ) );
            }

            // Issues.
            JSONArray issuesArray = jsonObject.optJSONArray( "issues" );
            // An absent issues key leaves the list null, while a present but empty array gives an
            // empty list.
            if( issuesArray != null ) {
                ArrayList<String> issues = new ArrayList<>();
                for( int i = 0; i < issuesArray.length(); i++ ) {
                    String issue = issuesArray.optString( i );
                    // Each array element is stored in its text form.
                    if( issue != null ) {
                        issues.add( issue );
                    }
                }
                element.setIssues( issues );
            }
        }

        return element;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId( String serviceId ) {
        this.serviceId = serviceId;
    }

    public void setIssues( ArrayList<String> issues ) {
        this.issues = issues;
    }

    public String getStopPointIndicator() {
        return stopPointIndicator;
    }

    public void setStopPointIndicator( String stopPointIndicator ) {
        this.stopPointIndicator = stopPointIndicator;
    }

    public LatLng getLocation() {
        return location;
    }

    public void setLocation( LatLng location ) {
        this.location = location;
    }

    /**
     * Used by fromJson, which then fills the fields through the setters.
     */
    public RouteStop() {
    }

    public void setCompass( String compass ) {
        this.compass = compass;
    }

    public String getName() {
        return name;
    }

    public void setName( String name ) {
        this.name = name;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }

    public void setArrivalTime( String arrivalTime ) {
        this.arrivalTime = arrivalTime;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination( String destination ) {
        this.destination = destination;
    }

    public void setDirection( int direction ) {
        this.direction = direction;
    }

    public String getCode() {
        return code;
    }

    public void setCode( String code ) {
        this.code = code;
    }

    public int getBearing() {
        return bearing;
    }

    public void setBearing( int bearing ) {
        this.bearing = bearing;
    }

    public void setDirectionName( String directionName ) {
        this.directionName = directionName;
    }

    public void setState( String state ) {
        this.state = state;
    }

    /**
     * True only for a non-null, non-empty issues list.
     */
    public boolean hasIssues() {
        return ( issues != null && issues.size() > 0 );
    }

}
