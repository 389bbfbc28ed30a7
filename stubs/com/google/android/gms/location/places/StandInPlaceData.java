// Part of the stand-in for the legacy Google Places API (play-services-places), not of the
// library: the places a run gives the stand-in (the stand-in server's made-up places, or a
// test's), which GeoDataClient.getPlaceById answers from.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;
import java.util.Map;

public final class StandInPlaceData {

    private static final Map<String, Place> PLACES = new HashMap<>();

    private StandInPlaceData() {
    }

    public static void put(final String placeId, double latitude, double longitude) {
        final LatLng latLng = new LatLng(latitude, longitude);
        synchronized (PLACES) {
            PLACES.put(placeId, new Place() {
                @Override
                public String getId() {
                    return placeId;
                }

                @Override
                public LatLng getLatLng() {
                    return latLng;
                }
            });
        }
    }

    public static void clear() {
        synchronized (PLACES) {
            PLACES.clear();
        }
    }

    static Place get(String placeId) {
        synchronized (PLACES) {
            return PLACES.get(placeId);
        }
    }
}
