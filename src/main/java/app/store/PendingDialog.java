/*
 * Wraps one Play Billing client for the app: the constructor connects, reports setup to the
 * SetupListener and loads the user's purchases, and later requests go through
 * executeServiceRequest, which connects first when the active flag is down. Purchases arrive from
 * queryPurchases, which rebuilds the list from the in-app and subscription queries, or from the
 * purchase flow's onPurchasesUpdated, which adds to it. Both pass each purchase through
 * handlePurchase to verify and acknowledge it. Every method here that changes the purchases list
 * locks it, and listeners get a copy rather than the list itself.
 */
package app.store;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The Play Billing client of the app: connects, keeps the user's verified purchases and runs
 * billing requests once connected. A purchase counts only when it is in the purchased state and its
 * signature verifies against the app's public key; with no key, none does.
 */
public class PendingDialog implements PurchasesUpdatedListener {

    private static final String TAG = "PendingDialog";

    /** Told about setup and about every change of the user's purchases. */
    public interface SetupListener {
        void onBillingClientSetupFinished(boolean success);

        void onPurchasesUpdated(List<Purchase> purchases);

        void onPurchaseError(int responseCode);

        void onUserCancelled();

        void onConsumed(boolean success);
    }

    public BillingClient client;
    public final SetupListener listener;
    /** The verified purchases of the user. */
    public final List<Purchase> purchases = new ArrayList<>();
    /**
     * Tokens of consumes still awaited, set from outside; onConsumed drops each token as its
     * result arrives, whether or not the consume succeeded, and a null set is allowed.
     */
    public Set<String> tokensToBeConsumed;
    /** True while the client is connected. */
    public boolean active;

    private final String publicKey;
    private final Context context;
    /**
     * Bound to the main looper, so close runs its work on the main thread whatever thread calls
     * it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public PendingDialog(Activity activity, SetupListener listener, String publicKey) {
        this.listener = listener;
        this.publicKey = publicKey;
        context = activity.getApplicationContext();
        // The client reports purchase-flow results to this object's onPurchasesUpdated; the
        // library requires enablePendingPurchases before build.
        client = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        // Setup success is reported before the first purchase query starts, so listeners hear of
        // setup first; on a failed setup no query runs.
        startServiceConnection(() -> {
            listener.onBillingClientSetupFinished(true);
            queryPurchases();
        });
    }

    public void startServiceConnection(Runnable onConnected) {
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // Only an OK result marks the client connected and runs the waiting request; any
                // other code drops the request and reports setup as failed, even when the
                // connection was started for a later request rather than at construction.
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    active = true;
                    if (onConnected != null) {
                        onConnected.run();
                    }
                } else {
                    Log.w(TAG, "billing setup failed [" + result.getResponseCode() + "]");
                    listener.onBillingClientSetupFinished(false);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only the flag is lowered; the next executeServiceRequest then reconnects before
                // running its request.
                active = false;
            }
        });
    }

    /** Runs the request now if connected, else after connecting. */
    public void executeServiceRequest(Runnable request) {
        if (active) {
            request.run();
        } else {
            startServiceConnection(request);
        }
    }

    /** Reads the user's in-app purchases and subscriptions again. */
    public void queryPurchases() {
        // The subscription query starts inside the in-app callback, so found holds both lists
        // before the stored list is replaced; a failed query adds nothing, leaving that kind of
        // purchase out until the next query.
        executeServiceRequest(() -> client.queryPurchasesAsync(BillingClient.SkuType.INAPP, (inappResult, inapps) -> {
            List<Purchase> found = new ArrayList<>();
            if (inappResult.getResponseCode() == BillingClient.BillingResponseCode.OK && inapps != null) {
                found.addAll(inapps);
            }
            client.queryPurchasesAsync(BillingClient.SkuType.SUBS, (subsResult, subs) -> {
                if (subsResult.getResponseCode() == BillingClient.BillingResponseCode.OK && subs != null) {
                    found.addAll(subs);
                }
                synchronized (purchases) {
                    // Clearing and refilling under one lock means the other methods here, which
                    // lock the same list, never see it half rebuilt.
                    purchases.clear();
                    for (Purchase purchase : found) {
                        handlePurchase(purchase);
                    }
                }
                listener.onPurchasesUpdated(new ArrayList<>(purchases));
            });
        }));
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> updated) {
        int code = result.getResponseCode();
        // Purchases from the flow are added on top of what is already held rather than replacing
        // it.
        if (code == BillingClient.BillingResponseCode.OK && updated != null) {
            synchronized (purchases) {
                for (Purchase purchase : updated) {
                    handlePurchase(purchase);
                }
            }
            listener.onPurchasesUpdated(new ArrayList<>(purchases));
        } else if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
            listener.onUserCancelled();
        } else {
            // Every other code lands here, as does OK with a null list, since the first branch
            // needs both.
            listener.onPurchaseError(code);
        }
    }

    private void handlePurchase(Purchase purchase) {
        // Only purchases in the PURCHASED state go on; pending ones stay out of the list.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return;
        }
        if (!verifyPurchase(purchase.getOriginalJson(), purchase.getSignature())) {
            Log.w(TAG, "purchase signature does not verify, ignored");
            return;
        }
        // The caller holds the purchases lock whenever this runs.
        purchases.add(purchase);
        // The acknowledge result is only logged, so an acknowledge that fails is tried again only
        // when the purchase next passes through here.
        if (!purchase.isAcknowledged()) {
            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken()).build();
            client.acknowledgePurchase(params, ackResult -> Log.d(TAG, "acknowledged [" + ackResult.getResponseCode() + "]"));
        }
    }

    /** SHA1withRSA over the purchase JSON with the app's base64 X.509 public key. */
    private boolean verifyPurchase(String signedData, String signature) {
        // A missing purchase JSON or an empty signature also counts as unverified.
        if (publicKey == null || publicKey.isEmpty() || signedData == null || signature == null || signature.isEmpty()) {
            return false;
        }
        try {
            // The key is decoded and parsed on every call; a malformed key or signature throws and
            // ends in the catch as false.
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // The signature covers the exact bytes of the original JSON, so that string is used as
            // received.
            verifier.update(signedData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.w(TAG, "purchase signature check failed: " + e);
            return false;
        }
    }

    /** A consumed purchase is no longer the user's. */
    public void onConsumed(String purchaseToken, boolean success) {
        if (tokensToBeConsumed != null) {
            tokensToBeConsumed.remove(purchaseToken);
        }
        if (success) {
            synchronized (purchases) {
                // Walking backwards lets remove(i) drop every match without skipping the entry
                // that slides into the removed slot.
                for (int i = purchases.size() - 1; i >= 0; i--) {
                    if (purchases.get(i).getPurchaseToken().equals(purchaseToken)) {
                        purchases.remove(i);
                    }
                }
            }
            listener.onPurchasesUpdated(new ArrayList<>(purchases));
        }
        // The listener hears the result either way, after the list update when it succeeded.
        listener.onConsumed(success);
    }

    /** Runs closing work on the main thread's queue. */
    public void close(Runnable closing) {
        // post queues the work behind whatever the main thread is already doing, even when called
        // on that thread.
        handler.post(closing);
    }

    /**
     * Ends the connection. Play Billing never reconnects a client that has ended, so a new client
     * takes its place, and a later request connects that one.
     */
    public void destroy() {
        active = false;
        if (client.isReady()) {
            client.endConnection();
        }
        // Built from the application context saved at construction; requests reconnect it through
        // executeServiceRequest, but the constructor's setup callback does not run again for it.
        client = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
    }
}
