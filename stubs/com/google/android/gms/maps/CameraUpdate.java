// Stand-in for Google Play services' CameraUpdate (play-services-maps): a camera move made by
// CameraUpdateFactory. A bounds move centres on the bounds and takes the largest zoom at which
// they fit the map view (256 dp world at zoom 0, Web Mercator), so it needs a laid-out view.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    CameraPosition positionFor(View view) {
        if (bounds == null) {
            return new CameraPosition(target, zoom);
        }
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occured for the map view.");
        }
        float density = view.getResources().getDisplayMetrics().density;
        double freeWidthDp = Math.max(1, view.getWidth() - 2 * padding) / density;
        double freeHeightDp = Math.max(1, view.getHeight() - 2 * padding) / density;
        double west = bounds.southwest.longitude;
        double east = bounds.northeast.longitude;
        double lngShare = (east < west ? east + 360.0 - west : east - west) / 360.0;
        double latShare = (mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude)) / (2 * Math.PI);
        double fitZoom = Math.min(log2(freeWidthDp / (256.0 * lngShare)), log2(freeHeightDp / (256.0 * latShare)));
        return new CameraPosition(bounds.getCenter(), (float) fitZoom);
    }

    private static double mercatorY(double latitude) {
        double lat = Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude)));
        return Math.log(Math.tan(Math.PI / 4 + lat / 2));
    }

    private static double log2(double x) {
        return Math.log(x) / Math.log(2);
    }
}
