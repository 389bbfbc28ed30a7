package app.tasks;

import android.app.Activity;

import app.store.PendingDialog;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * One billing request, run by PendingDialog.executeServiceRequest once connected: either a product
 * details query or the purchase screen for one product.
 */
public class BillingTask implements Runnable {

    private final PendingDialog billingClient;
    private final List<String> skus;
    private final String skuType;
    private final SkuDetailsResponseListener detailsListener;
    private final SkuDetails details;
    private final Activity activity;

    /** Queries the details of these products of this type. */
    public BillingTask(PendingDialog billingClient, ArrayList<String> skus, String skuType, SkuDetailsResponseListener listener) {
        this.billingClient = billingClient;
        this.skus = skus;
        this.skuType = skuType;
        this.detailsListener = listener;
        this.details = null;
        this.activity = null;
    }

    /** Opens the purchase screen for the product; oldSku is a subscription it replaces (none here). */
    public BillingTask(PendingDialog billingClient, String oldSku, SkuDetails details, Activity activity) {
        this.billingClient = billingClient;
        this.skus = null;
        this.skuType = null;
        this.detailsListener = null;
        this.details = details;
        this.activity = activity;
    }

    @Override
    public void run() {
        if (details != null) {
            BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(details).build();
            billingClient.client.launchBillingFlow(activity, params);
            return;
        }
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(new ArrayList<>(skus)).setType(skuType).build();
        // The listeners add to the list they are given, so they get a list of their own.
        billingClient.client.querySkuDetailsAsync(params, (result, list) ->
                detailsListener.onSkuDetailsResponse(result, list == null ? new ArrayList<>() : new ArrayList<>(list)));
    }
}
