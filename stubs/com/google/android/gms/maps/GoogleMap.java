// Stand-in for Google Play services' GoogleMap (play-services-maps). It draws nothing: it keeps
// the markers, polylines, camera position, settings and listeners the app gives it. A run or test
// plays a person's taps through clickMarker, clickInfoWindow, clickMap, longClickMap and
// clickMyLocationButton, which reach the app's listeners as the real map would.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Process;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private int markersAdded;
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private int mapType = MAP_TYPE_NORMAL;
    private MapStyleOptions mapStyle;
    private boolean indoorEnabled = true;
    private boolean myLocationEnabled;
    private final int[] padding = new int[4];

    private OnMarkerClickListener onMarkerClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnMapClickListener onMapClickListener;
    private OnMapLongClickListener onMapLongClickListener;
    private OnMyLocationButtonClickListener onMyLocationButtonClickListener;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public void setMapStyle(MapStyleOptions style) {
        mapStyle = style;
    }

    public void setIndoorEnabled(boolean enabled) {
        indoorEnabled = enabled;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    /** Turning the my-location layer on needs a location permission, as on a device. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && !granted(Manifest.permission.ACCESS_FINE_LOCATION) && !granted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    private boolean granted(String permission) {
        return view.getContext().checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        onMapLongClickListener = listener;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        onMyLocationButtonClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + markersAdded++, options, markers);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    /** Removes every marker and polyline; marker ids keep counting. */
    public void clear() {
        markers.clear();
        polylines.clear();
    }

    /** Markers on the map now, in the order they were added. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        moveTo(update.positionFor(view));
    }

    /** Nothing is drawn, so the animation ends at once at its final position. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    private void moveTo(CameraPosition position) {
        cameraPosition = new CameraPosition(position.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom)));
    }

    /** A tap on a marker: unless the app's listener takes it, the camera centres on the marker and its info window opens. */
    public void clickMarker(Marker marker) {
        if (!markers.contains(marker)) {
            return;
        }
        if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) {
            return;
        }
        moveTo(new CameraPosition(marker.getPosition(), cameraPosition.zoom));
        marker.showInfoWindow();
    }

    /** A tap on a marker's info window; only an open info window can be tapped. */
    public void clickInfoWindow(Marker marker) {
        if (marker.isInfoWindowShown() && onInfoWindowClickListener != null) {
            onInfoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    /** A tap on the map away from markers closes the open info window. */
    public void clickMap(LatLng point) {
        for (Marker marker : markers) {
            marker.hideInfoWindow();
        }
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(point);
        }
    }

    public void longClickMap(LatLng point) {
        if (onMapLongClickListener != null) {
            onMapLongClickListener.onMapLongClick(point);
        }
    }

    /**
     * A tap on the my-location button, which shows while the my-location layer and the button
     * setting are both on. Unless the app's listener takes it, the camera centres on the
     * device's last known location.
     */
    public void clickMyLocationButton() {
        if (!myLocationEnabled || !uiSettings.myLocationButtonEnabled) {
            return;
        }
        if (onMyLocationButtonClickListener != null && onMyLocationButtonClickListener.onMyLocationButtonClick()) {
            return;
        }
        LocationManager locationManager = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                moveTo(new CameraPosition(new LatLng(location.getLatitude(), location.getLongitude()), cameraPosition.zoom));
                return;
            }
        }
    }
}
