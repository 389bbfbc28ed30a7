// Stand-in for Google Mobile Ads' AdRequest (play-services-ads): a request for one ad. The
// stand-in ad service has a single house ad and does no targeting, so the location is taken but
// not used.
package com.google.android.gms.ads;

import android.location.Location;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public Builder setLocation(Location location) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
