// Stand-in for Google Play services' UiSettings (play-services-maps): which map controls and
// gestures are on. The stand-in GoogleMap only offers its my-location button while it is on.
package com.google.android.gms.maps;

public final class UiSettings {

    boolean allGesturesEnabled = true;
    boolean myLocationButtonEnabled = true;
    boolean mapToolbarEnabled = true;
    boolean zoomControlsEnabled = false;

    UiSettings() {
    }

    public void setAllGesturesEnabled(boolean enabled) {
        allGesturesEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
