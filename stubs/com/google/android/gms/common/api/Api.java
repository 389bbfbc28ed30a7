// Stand-in for Google Play services' Api token (play-services-base): names an API that a
// GoogleApiClient is built with, e.g. LocationServices.API. It carries only that name.
package com.google.android.gms.common.api;

public final class Api<O> {

    private final String mName;

    public Api(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
