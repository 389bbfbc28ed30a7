// Stand-in for Google Play Billing's ConsumeResponseListener (billing 4.x): told how consuming a
// purchase token ended.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
