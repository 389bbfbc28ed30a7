/*
 * Moves a Google Map camera to the smallest bounds holding every non-null point in a list, or to a
 * fixed default view when the list is empty. It also tests whether a coordinate lies inside a
 * fixed latitude and longitude box.
 */
package app.utils;

import analytics.AnalyticsTracker;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.List;

public class MapCameraHelper {

    public static void moveCameraToBounds(List<LatLng> points, GoogleMap map, boolean animate) {

        // An empty list takes the else branch and gets the default view.
        if (points.size() > 0) {

            LatLngBounds bounds = null;

            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            if (points.size() > 0)
                for (LatLng point : points)
                    if (point != null)
                        builder.include(point);

            try {
                // build() throws IllegalStateException when no point was included, which happens
                // when every entry is null. The camera is then left where it is.
                bounds = builder.build();
            } catch (IllegalStateException e) {
                bounds = null;
            }

            if (bounds != null) {
                try {
                    // A padding of 0 fits the bounds to the map's edges. Any exception from the
                    // update or the move is printed and reported as an analytics event, not
                    // rethrown.
                    CameraUpdate updater = CameraUpdateFactory.newLatLngBounds(bounds, 0);

                    if (animate)
                        map.animateCamera(updater);
                    else
                        map.moveCamera(updater);

                } catch (Exception e) {
                    e.printStackTrace();
                    AnalyticsTracker.logEvent("WARN_Banner_Ad_Filled_Screen");
                }
            }
        } else {
            final LatLng southeast = new LatLng(51.5, -0.13);
            // With no points, the camera jumps to fixed coordinates at zoom 14 without animation,
            // whatever animate says.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(southeast, 14));
        }
    }

    public static boolean isWithinLondon(double latitude, double longitude) {
        // All four comparisons are strict, so a point exactly on an edge, such as latitude
        // 51.775382, counts as outside.
        return ((latitude < 51.775382) && (latitude > 51.181818) && (longitude < 0.428467) && (longitude > -0.744324));
    }
}
