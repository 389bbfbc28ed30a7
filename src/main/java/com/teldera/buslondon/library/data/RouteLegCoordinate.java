/*
 * Parcelable point holding a latitude, a longitude and a sequence number. It has only the Parcel
 * constructor, so instances come from unparceling, and that constructor and writeToParcel must
 * keep the order sequence, latitude, longitude.
 */
package com.teldera.buslondon.library.data;

import android.os.Parcel;
import android.os.Parcelable;

public class RouteLegCoordinate implements Parcelable{

    public double latitude;
    public double longitude;
    public int sequence;

    public RouteLegCoordinate(Parcel in){
        this.sequence = in.readInt();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.sequence);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
    }

    /**
     * Raw Creator type, so callers get Object-typed results unless they cast.
     */
    public static final Parcelable.Creator CREATOR =
            new Parcelable.Creator() {

                public RouteLegCoordinate createFromParcel(Parcel in) {
                    return new RouteLegCoordinate(in);
                }

                public RouteLegCoordinate[] newArray(int size) {
                    return new RouteLegCoordinate[size];
                }
            };
}
