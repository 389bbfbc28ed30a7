/*
 * Completion callback for Mobile Ads SDK initialization that only records that it finished in
 * DebugLog.
 */
package ads.interstitial;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class AdInitListener implements OnInitializationCompleteListener {
    /**
     * A single stateless instance can be reused for every initialization call.
     */
    public static final AdInitListener INSTANCE = new AdInitListener();

    @Override
    public final void onInitializationComplete(InitializationStatus initializationStatus) {
        DebugLog.debug("m", "Admob Init done");
    }
}
