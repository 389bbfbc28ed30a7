// Stand-in for Google Play services' Marker (play-services-maps): one marker on a stand-in
// GoogleMap, with its id ("m" and its number on that map), position, title, anchor and whether
// its info window is open. At most one info window on a map is open at a time.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final String id;
    private final List<Marker> markersOnMap;
    private final LatLng position;
    private final String title;
    final BitmapDescriptor icon;
    float anchorU;
    float anchorV;
    private boolean infoWindowShown;

    /** Made by the stand-in GoogleMap, which passes the list of markers it keeps. */
    public Marker(String id, MarkerOptions options, List<Marker> markersOnMap) {
        if (options.position == null) {
            throw new IllegalArgumentException("Position cannot be null.");
        }
        this.id = id;
        this.markersOnMap = markersOnMap;
        this.position = options.position;
        this.title = options.title;
        this.icon = options.icon;
        this.anchorU = options.anchorU;
        this.anchorV = options.anchorV;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void setAnchor(float anchorU, float anchorV) {
        this.anchorU = anchorU;
        this.anchorV = anchorV;
    }

    /** Opens this marker's info window, closing any other; a marker without a title has none. */
    public void showInfoWindow() {
        if (title == null || !markersOnMap.contains(this)) {
            return;
        }
        for (Marker marker : markersOnMap) {
            marker.infoWindowShown = false;
        }
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        infoWindowShown = false;
        markersOnMap.remove(this);
    }
}
