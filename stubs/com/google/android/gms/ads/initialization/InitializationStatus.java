// Stand-in for Google Mobile Ads' InitializationStatus (play-services-ads): the result handed to
// OnInitializationCompleteListener; the app reads nothing from it.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
