// Stand-in for the legacy Google Places Place (play-services-places): a place id with its
// position, as GeoDataClient.getPlaceById answers it.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {
    String getId();

    LatLng getLatLng();
}
