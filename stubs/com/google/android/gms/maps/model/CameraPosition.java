// Stand-in for Google Play services' CameraPosition (play-services-maps): where the map's camera
// looks (target) and how far in (zoom).
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
