// Stand-in for Google Play services' OnMapReadyCallback (play-services-maps): told by MapView when
// its GoogleMap can be used.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
