/*
 * Handles the result of an in-app product details query and reports it to a callback held only
 * weakly, so a callback that has been collected gets nothing. On success, the list given at
 * construction is merged into the returned details. Each entry is logged by sku and title, and the
 * merged list goes to onSuccess. Any other response code goes to onError.
 */
package app.billing;

import app.billing.BillingManager.SkuDetailsCallback;
import app.utils.AppLog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.lang.ref.WeakReference;
import java.util.List;

public final class AvailableIapsListener implements SkuDetailsResponseListener {
	public final WeakReference callbackRef;
	public final List skuIds;

	@Override
	public final void onSkuDetailsResponse(BillingResult billingResult, List skuDetailsList) {
		WeakReference callback = this.callbackRef;
		List skusToGetDetails = this.skuIds;
		if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
			AppLog.log(BillingManager.TAG, "getListOfAvailableIaps onSkuDetailsResponse OK");
			if (callback.get() != null) {
				// AvailableSubsListener passes its subscription results in as this list, so the
				// callback receives subscriptions and in-app products together.
				skuDetailsList.addAll(skusToGetDetails);
        for (Object obj: skuDetailsList) {
          SkuDetails details = (SkuDetails) obj;
          AppLog.log(BillingManager.TAG, "iaps details [" + details.getSku() + "] [" + details.getTitle() + "]");
        }
				((SkuDetailsCallback) callback.get()).onSuccess(skuDetailsList);
			}
		}
		else {
			AppLog.log(BillingManager.TAG, "getListOfAvailableIaps onSkuDetailsResponse Failed");
			if (callback.get() != null) {
				((SkuDetailsCallback) callback.get()).onError();
			}
		}
	}

	public AvailableIapsListener(WeakReference callbackRef, List skuIds) {
		this.callbackRef = callbackRef;
		this.skuIds = skuIds;
	}
}
