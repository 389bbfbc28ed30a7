/*
 * Drives BillingManager the way the home screen starts it and records every listener callback as a
 * string. Each test discards the singleton, registers a fresh listener and calls init, and then
 * idles the main looper so the setup callbacks arrive. The tests cover the state after setup, the
 * paywall SKU query with its plan codes, a purchase flow that ends cancelled, and signature
 * checking of a purchase against the configured key.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import config.BillingHelper;

/** Billing as HomeActivity starts it: the Play Billing stand-in answers unpaid. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BillingManagerTest {

    private Activity activity;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        // Clearing instance makes getInstance build a new manager, so no state or listener from an
        // earlier test remains. This must happen before addListener.
        BillingManager.instance = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The listener is added before init so it also sees the setup callbacks.
        BillingManager.getInstance().addListener(new BillingManager.PurchaseListener() {
            @Override public void onBillingSetup(boolean success) { events.add("setup " + success); }
            @Override public void onPurchasesUpdated(List<Purchase> purchases) { events.add("purchases " + purchases.size()); }
            @Override public void onPurchaseError(int responseCode) { events.add("error " + responseCode); }
            @Override public void onUserCancelled() { events.add("cancelled"); }
            @Override public void onConsumed(boolean success) { events.add("consumed " + success); }
        });
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void setupWithTheAppsKeyFinishesUnpaid() {
        BillingManager.init(activity, BillingHelper.getBillingKey(activity));
        idle();

        assertEquals(3, BillingManager.getInstance().state);
        assertFalse(BillingManager.getInstance().hasPurchases());
        // A successful setup reports success first, then a purchases update with an empty list.
        assertEquals(List.of("setup true", "purchases 0"), events);
    }

    @Test
    public void paywallSkusIncludeTheOneTimeProductFoundOnSecondQuery() {
        BillingManager.init(activity, "");
        idle();
        List<SkuDetails> found = new ArrayList<>();
        BillingManager manager = BillingManager.getInstance();

        manager.queryAvailableSubscriptions(new BillingManager.SkuDetailsCallback() {
            @Override public void onSuccess(List<SkuDetails> list) { found.addAll(list); }
            @Override public void onError() { events.add("sku error"); }
        }, manager.getSubscriptionSkus());
        idle();

        List<String> codes = new ArrayList<>();
        for (SkuDetails details : found) {
            codes.add(details.getSku() + "=" + manager.getPlanCode(details));
        }
        // Sorting removes any dependence on the order the details arrive in. Each entry reads
        // sku=plan code.
        Collections.sort(codes);
        assertEquals(List.of("lifetime_subscription=lifetime", "v2_annual=12M", "v2_monthly=1M"), codes);
    }

    @Test
    public void purchaseFlowEndsCancelledAndUnpaid() {
        BillingManager.init(activity, "");
        idle();
        List<SkuDetails> found = new ArrayList<>();
        BillingManager.getInstance().queryAvailableSubscriptions(new BillingManager.SkuDetailsCallback() {
            @Override public void onSuccess(List<SkuDetails> list) { found.addAll(list); }
            @Override public void onError() { }
        }, new ArrayList<>(List.of("v2_annual")));
        idle();
        // Setup and query callbacks are cleared so that only the purchase flow's events are
        // checked.
        events.clear();

        // found.get(0) is the v2_annual details, the only SKU queried above.
        BillingManager.getInstance().launchPurchaseFlow(activity, found.get(0), false);
        idle();

        // The flow reports a cancellation and no purchases update.
        assertEquals(List.of("cancelled"), events);
        assertFalse(BillingManager.getInstance().hasPurchases());
    }

    @Test
    public void purchaseCountsOnlyWhenSignedForTheAppsKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        // A fresh 2048-bit RSA pair: only its public half can verify the signature made below.
        KeyPair keys = generator.generateKeyPair();
        String json = "{\"productId\":\"v2_annual\",\"purchaseToken\":\"tok-1\",\"purchaseState\":0,\"acknowledged\":true}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(json.getBytes("UTF-8"));
        // The signature is SHA1withRSA over the exact JSON bytes, Base64-encoded without line
        // breaks, and is paired with that JSON in the Purchase.
        Purchase purchase = new Purchase(json, Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
        // The OK response code leaves the signature as the only thing that decides whether the
        // purchase counts.
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();

        // The app ships no key: the signed purchase is refused.
        BillingManager.init(activity, BillingHelper.getBillingKey(activity));
        idle();
        // The purchase is handed to the manager's billingClient as an OK update, bypassing any
        // purchase flow.
        BillingManager.getInstance().billingClient.onPurchasesUpdated(ok, List.of(purchase));
        assertFalse(BillingManager.getInstance().hasPurchases());

        // With the key it was signed for, it counts.
        BillingManager.init(activity, Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
        idle();
        BillingManager.getInstance().billingClient.onPurchasesUpdated(ok, List.of(purchase));
        assertTrue(BillingManager.getInstance().hasPurchases());
        // The last event shows the listener was told of exactly one purchase.
        assertEquals("purchases 1", events.get(events.size() - 1));
    }
}
