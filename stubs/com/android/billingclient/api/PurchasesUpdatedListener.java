// Stand-in for Google Play Billing's PurchasesUpdatedListener (billing 4.x): told how a purchase
// flow ended. The BillingClient stand-in only ever reports USER_CANCELED with no purchases.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
