package com.dorromex;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * A network as a device reports it: Robolectric's networks have no type name, a device's always
 * have one (MOBILE, WIFI), and the SDK reports it with every event. Set for all tests in
 * robolectric.properties, since the app's Application starts the SDK before any test code runs.
 */
@Implements(NetworkInfo.class)
public class ShadowNamedNetworkInfo extends ShadowNetworkInfo {

    @RealObject
    private NetworkInfo network;

    @Implementation
    protected String getTypeName() {
        String name = ReflectionHelpers.getField(network, "mTypeName");
        return name != null && !name.isEmpty() ? name : ConnectivityManager.getNetworkTypeName(network.getType());
    }
}
