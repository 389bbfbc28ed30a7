// Stand-in for Google Play services' OnMapsSdkInitializedCallback (play-services-maps): told by
// MapsInitializer which map renderer is in use.
package com.google.android.gms.maps;

public interface OnMapsSdkInitializedCallback {
    void onMapsSdkInitialized(MapsInitializer.Renderer renderer);
}
