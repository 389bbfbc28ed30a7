// Stand-in for the legacy Google Places entry point (play-services-places): hands out the
// GeoDataClient that answers from the places a run has given (see StandInPlaceData).
package com.google.android.gms.location.places;

import android.content.Context;

public class Places {

    private Places() {
    }

    public static GeoDataClient getGeoDataClient(Context context) {
        return new GeoDataClient();
    }
}
