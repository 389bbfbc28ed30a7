// Stand-in for the Presage (now Ogury) ad SDK's NewAd: an ad as its WebView JavaScript bridge sees
// it. No Presage ad is ever served here, so this is only the shape the bridge calls.
package io.presage.ads;

import io.presage.model.Advertiser;
import io.presage.model.Parameter;

public interface NewAd {
    String getId();

    String getCampaignId();

    String getLinkUrl();

    String getClientTrackerPattern();

    Advertiser getAdvertiser();

    Parameter getOverridedParameter(String name);

    void onFormatEvent(String json);

    void onFormatError(String code, String name);

    void onExecuteAction(String actionName);
}
