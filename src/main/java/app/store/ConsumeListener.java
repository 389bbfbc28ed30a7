package app.store;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;

/**
 * Hands the result of consuming a purchase back to the billing client wrapper.
 */
public class ConsumeListener implements ConsumeResponseListener {

    private final PendingDialog billingClient;

    public ConsumeListener(PendingDialog billingClient) {
        this.billingClient = billingClient;
    }

    @Override
    public void onConsumeResponse(BillingResult result, String purchaseToken) {
        billingClient.onConsumed(purchaseToken, result.getResponseCode() == BillingClient.BillingResponseCode.OK);
    }
}
