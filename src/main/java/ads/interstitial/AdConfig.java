package ads.interstitial;

import android.location.Location;

public class AdConfig {

    /**
     * A null interstitialId makes showCampaignNow abort before loading. AdvertManager sets the ids
     * and the back-off from the remote config.
     */
    public static String
            interstitialId,
            bannerId,
            campaignId;

    public static int interstitialBackOffDelay = (2 * 60) * 60; // 2 hours, in seconds

    public static Location location;

}
