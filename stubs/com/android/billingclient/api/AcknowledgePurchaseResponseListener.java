// Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener (billing 4.x): told how
// acknowledging a purchase ended.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
