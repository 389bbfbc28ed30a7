// Stand-in for the legacy Google Places PlaceBufferResponse (play-services-places): the places
// found by one GeoDataClient.getPlaceById call.
package com.google.android.gms.location.places;

import java.util.ArrayList;
import java.util.List;

public class PlaceBufferResponse {

    private final List<Place> mPlaces;

    PlaceBufferResponse(List<Place> places) {
        mPlaces = new ArrayList<>(places);
    }

    public int getCount() {
        return mPlaces.size();
    }

    public Place get(int index) {
        return mPlaces.get(index);
    }

    /** Frees the buffer; its places can't be read afterwards. */
    public void release() {
        mPlaces.clear();
    }
}
