// Stand-in for Google Play Billing's PurchasesResponseListener (billing 4.x): receives the
// purchases owned, which from the BillingClient stand-in is none.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
