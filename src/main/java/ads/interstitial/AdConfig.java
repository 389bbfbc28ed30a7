package ads.interstitial;

import android.location.Location;

public class AdConfig {

    /**
     * A null admobInterstitialId makes showCampaignNow abort before loading.
     */
    public static String
            admobInterstitialId,
            campaignId;

    public static int backoffSeconds = (2 * 60) * 60; // 2 hours

    public static Location location;

}
