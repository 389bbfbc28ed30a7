/*
 * Handles the result of a subscription details query and falls back to an in-app query when some
 * skus are missing. When fewer details came back than skus were asked for, it starts an INAPP
 * query through the manager's client with an AvailableIapsListener. That listener later merges
 * these subscription details with the in-app results before calling back. Otherwise the
 * subscription details go straight to the callback, and a failed response goes to onError if the
 * callback is still reachable.
 */
package app.billing;

import app.billing.BillingManager.SkuDetailsCallback;
import app.store.PendingDialog;
import app.tasks.BillingTask;
import app.utils.AppLog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class AvailableSubsListener implements SkuDetailsResponseListener {
	public final BillingManager manager;
	public final ArrayList skuIds;
	public final SkuDetailsCallback callback;
	public final WeakReference callbackRef;

	@Override
	public final void onSkuDetailsResponse(BillingResult billingResult, List skuDetailsList) {
		BillingManager manager = this.manager;
		ArrayList skuIds = this.skuIds;
		SkuDetailsCallback callback = this.callback;
		WeakReference callbackRef = this.callbackRef;
		if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
			AppLog.log(BillingManager.TAG, "getListOfAvailableSubscriptions onSkuDetailsResponse OK");
      for (Object obj: skuDetailsList) {
        SkuDetails details = (SkuDetails) obj;
        AppLog.log(BillingManager.TAG, "subs details [" + details.getSku() + "] [" + details.getTitle() + "]");
      }
			// Not every sku was found as a subscription: query the rest as in-app products
			if (skuIds.size() > skuDetailsList.size()) {
				AppLog.log(BillingManager.TAG, "getListOfAvailableSubscriptions");
				// A fresh weak reference is built from the strongly held callback for the chained
				// query, since this listener keeps the callback itself alive.
				WeakReference weakRef = new WeakReference(callback);
				PendingDialog iapCache = manager.billingClient;
        AvailableIapsListener listener = new AvailableIapsListener(weakRef, skuDetailsList);
        iapCache.executeServiceRequest(new BillingTask(iapCache, skuIds, BillingClient.SkuType.INAPP, listener));
			}
			else {
				((SkuDetailsCallback) callbackRef.get()).onSuccess(skuDetailsList);
			}
		}
		else {
			AppLog.log(BillingManager.TAG, "getListOfAvailableSubscriptions onSkuDetailsResponse Failed");
			if (callbackRef.get() != null) {
        ((SkuDetailsCallback) callbackRef.get()).onError();
			}
		}
	}

	public AvailableSubsListener(BillingManager manager, ArrayList skuIds, SkuDetailsCallback callback, WeakReference callbackRef) {
		this.manager = manager;
		this.skuIds = skuIds;
		this.callback = callback;
		this.callbackRef = callbackRef;
	}
}
