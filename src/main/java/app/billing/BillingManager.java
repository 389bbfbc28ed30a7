/*
 * Keeps one shared billing state for the app: a lazily created singleton that owns the client, the
 * latest purchases and a synchronized list of purchase listeners. init must run before any query,
 * purchase or consume call, since those read billingClient. init also hands the client a
 * BillingSetupListener, which records setup success and updated purchases and fans each event out
 * to the listeners. Sku detail queries go subscription-first through AvailableSubsListener, and
 * checkPurchases turns the purchases into a plan code string for a ResultCallback.
 */
package app.billing;

import app.store.ConsumeListener;
import app.store.PendingDialog;
import app.tasks.BillingTask;
import app.utils.AppLog;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.firebase.perf.metrics.AddTrace;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingManager {
  public static final String TAG = BillingManager.class.getSimpleName();

  public static BillingManager instance = null;

  public PendingDialog billingClient;
  public interface PurchaseListener {
    void onBillingSetup(boolean success);

    void onPurchasesUpdated(List<Purchase> purchases);

    void onPurchaseError(int responseCode);

    void onUserCancelled();

    void onConsumed(boolean success);
  }

  public static final String[] SUBSCRIPTION_SKUS =
      {"lifetime_subscription", "v2_annual", "v2_monthly"};

  public static final String[] LEGACY_SKUS = {"remove_ads", "first_last", "tube_exits", "lifetime_saver", "discount_lifetime_saver"};

  public int state;
  public List<Purchase> purchases;
  public PendingDialog.SetupListener listener;
  public final List<PurchaseListener> listeners;

  /**
   * Creates the instance on the first call and returns that same instance on every later one.
   */
  public static BillingManager getInstance() {
    BillingManager result = instance;
    if (result == null) {
      instance = result = new BillingManager();
    }
    return result;
  }

  public static boolean isSubscription(SkuDetails details) {
    return BillingClient.SkuType.SUBS.equals(details.getType());
  }

  public BillingManager() {
    // state is 1 until init creates the client, then 2, and 3 once its setup has finished.
    this.state = 1;
    this.purchases = new ArrayList<>();
    // The synchronized wrapper does not make contains-then-add atomic or iteration safe on its
    // own, which is why addListener, removeListener and every fan-out also lock on the list.
    listeners = Collections.synchronizedList(new ArrayList<PurchaseListener>());
    // The setup listener is an inner class, so it writes the state and purchases of this same
    // instance.
    listener = new BillingSetupListener();
  }

  /**
   * Firebase Performance records each call as a trace named billingHandlerInit.
   */
  @AddTrace(name = "billingHandlerInit", enabled = true)
  public static void init(Activity activity, String pubKey) {
    BillingManager instance = getInstance();
    // Calling init again replaces the client with a new one built for the given activity and key.
    instance.billingClient = new PendingDialog(activity, instance.listener, pubKey);
    instance.state = 2;
  }

  public void addListener(PurchaseListener listener) {
    synchronized (listeners) {
      // The check keeps a listener from being registered twice, so each event reaches it once.
      if (!listeners.contains(listener)) listeners.add(listener);
    }
  }

  public void removeListener(PurchaseListener listener) {
    synchronized (listeners) {
      if (listeners.contains(listener)) listeners.remove(listener);
    }
  }

  /**
   * purchases starts empty and only changes when the setup listener receives an update.
   */
  public boolean hasPurchases() {
    return this.purchases.size() > 0;
  }

  /**
   * A new list on each call, so callers may modify it without touching SUBSCRIPTION_SKUS.
   */
  public ArrayList<String> getSubscriptionSkus() {
    return new ArrayList<>(Arrays.asList(BillingManager.SUBSCRIPTION_SKUS));
  }

  /**
   * Maps sku details to a plan code. A subscription becomes its billing period code plus "_FT"
   * when a free trial period is set: "P1Y" with a trial gives "12M_FT", "P1M" without one gives
   * "1M", and an unlisted period gives "unknown". A non-subscription sku found in LEGACY_SKUS
   * gives "legacy", and any other gives "lifetime".
   */
  public String getPlanCode(SkuDetails details) {
    if (BillingClient.SkuType.SUBS.equals(details.getType())) {
      String periodStr = details.getSubscriptionPeriod();
      String suffix = details.getFreeTrialPeriod() != null
          && details.getFreeTrialPeriod().length() > 0 ? "_FT" : "";
      String planCode;
      if ("P1W".equals(periodStr)) planCode = "1W";
      else if ("P1M".equals(periodStr)) planCode = "1M";
      else if ("P3M".equals(periodStr)) planCode = "3M";
      else if ("P6M".equals(periodStr)) planCode = "6M";
      else if ("P1Y".equals(periodStr)) planCode = "12M";
      else return "unknown";
      return planCode + suffix;
    }
    for (String sku: LEGACY_SKUS) {
      if (sku.equals(details.getSku())) return "legacy";
    }
    return "lifetime";
  }

  /**
   * Does nothing when init has not yet created the client, so the callback is then never called.
   */
  public void queryAvailableSubscriptions(SkuDetailsCallback callback, ArrayList<String> skus) {
    AppLog.log(TAG, "getListOfAvailableSubscriptions");
    WeakReference callbackRef = new WeakReference<>(callback);
    PendingDialog iapCache = this.billingClient;
    if (iapCache != null) {
      AvailableSubsListener listener = new AvailableSubsListener(
              this, skus, callback, callbackRef);
      iapCache.executeServiceRequest(new BillingTask(iapCache, skus, BillingClient.SkuType.SUBS, listener));
    }
  }

  /**
   * Reports "ads" when there are no purchase skus, or when the details query fails or returns
   * nothing. Otherwise it reports the plan code of only the first returned details.
   */
  public void checkPurchases(final ResultCallback callback) {
    List<Purchase> purchases = this.purchases;
    ArrayList<String> skus = new ArrayList<>();
    for (Purchase purchase: purchases) {
      skus.addAll(purchase.getSkus());
    }
    if (skus.size() > 0) { // are there eligible pending/active purchases?
      queryAvailableSubscriptions(new SkuDetailsCallback() {
        @Override
        public void onSuccess(List<SkuDetails> skuDetails) {
          if (skuDetails.size() > 0) {
            SkuDetails details = skuDetails.get(0);
            String planCode = getPlanCode(details);
            callback.onResult(planCode);
          }
          else callback.onResult("ads");
        }

        @Override
        public void onError() {
          callback.onResult("ads");
        }
      }, skus);
    }
    else callback.onResult("ads");
  }

  public void consumePurchase(final String sku) {
    PendingDialog iapCache = this.billingClient;
    String token = null;
    // The loop keeps going after a match, so the token of the last purchase in the client's list
    // that holds the sku wins; with no match nothing happens.
    for (Purchase purchase: iapCache.purchases) {
      if (purchase.getSkus().contains(sku)) {
        token = purchase.getPurchaseToken();
      }
    }
    if (token != null) {
      Log.d("c", "consumeAsync purchase token");
      // Skip tokens that are already queued for consumption
      Set<String> scheduledTokens = iapCache.tokensToBeConsumed;
      // The set is created on first use; a token already in it returns early, so one purchase is
      // not sent for consumption twice.
      if (scheduledTokens == null) {
        iapCache.tokensToBeConsumed = new HashSet<>();
      } else if (scheduledTokens.contains(token)) {
        Log.i("c", "Token was already scheduled to be consumed - skipping...");
        return;
      }
      iapCache.tokensToBeConsumed.add(token);
      // The consume call runs through executeServiceRequest, and its outcome goes to a
      // ConsumeListener built on the same client.
      ConsumeListener consumeListener = new ConsumeListener(iapCache);
      final String consumeToken = token;
      iapCache.executeServiceRequest(() -> iapCache.client.consumeAsync(
          ConsumeParams.newBuilder().setPurchaseToken(consumeToken).build(), consumeListener));
    }
  }

  /**
   * Both paths go through the singleton rather than this object, and both build the same
   * BillingTask from the details and the activity.
   */
  public void launchPurchaseFlow(Activity activity, final SkuDetails details, boolean consumable) {
    if (consumable) getInstance().makeIapPurchase(activity, details);
    else getInstance().makeSubPurchase(activity, details);
  }

  private void makeIapPurchase(Activity activity, SkuDetails details) {
    AppLog.log(TAG, "makeIapPurchase sku[" + details + "] ");

    PendingDialog iapCache = this.billingClient;
    // A null details only logs a warning, and no purchase flow starts.
    if (details == null) {
      Log.w("c", "initiatePurchaseFlow() SKU is null - cannot purchase");
    }
    else {
      iapCache.executeServiceRequest(new BillingTask(iapCache, null, details, activity));
    }
  }

  private void makeSubPurchase(Activity activity, SkuDetails details) {
    AppLog.log(TAG, "makeSubPurchase sku[" + details + "] ");

    PendingDialog iapCache = this.billingClient;
    if (details == null) {
      Log.w("c", "initiatePurchaseFlow() SKU is null - cannot purchase");
    } else {
      iapCache.executeServiceRequest(new BillingTask(iapCache, null, details, activity));
    }
  }

  /**
   * Forwards the client's results to every listener while holding the list lock, so add and remove
   * cannot interleave. A finished setup is state 3; the verified purchases become this
   * manager's purchases.
   */
  public class BillingSetupListener implements PendingDialog.SetupListener {

    @Override
    public void onBillingClientSetupFinished(boolean success) {
      AppLog.log(TAG, "onBillingClientSetupFinished [" + success + "]");
      // state becomes 3 only on success; a failed setup leaves it at 2.
      if (success) state = 3;
      synchronized (listeners) {
        for (PurchaseListener listener: listeners) {
          listener.onBillingSetup(success);
        }
      }
    }

    @Override
    public void onPurchasesUpdated(List<Purchase> updated) {
      // purchases is replaced before the listeners run, so hasPurchases and checkPurchases already
      // see the new list from inside their callbacks.
      purchases = updated;
      synchronized (listeners) {
        for (PurchaseListener listener: listeners) {
          listener.onPurchasesUpdated(updated);
        }
      }
    }

    @Override
    public void onPurchaseError(int responseCode) {
      synchronized (listeners) {
        for (PurchaseListener listener: listeners) {
          listener.onPurchaseError(responseCode);
        }
      }
    }

    @Override
    public void onUserCancelled() {
      synchronized (listeners) {
        for (PurchaseListener listener: listeners) {
          listener.onUserCancelled();
        }
      }
    }

    @Override
    public void onConsumed(boolean success) {
      synchronized (listeners) {
        for (PurchaseListener listener: listeners) {
          listener.onConsumed(success);
        }
      }
    }
  }

  /** Gets the user's plan code ("ads" for a free user). */
  public interface ResultCallback {
    void onResult(String planCode);
  }
  /**
   * onSuccess receives the details list from the response listeners, which may be merged
   * subscription and in-app results; onError follows a failed response.
   */
  public interface SkuDetailsCallback {
    void onSuccess(List<SkuDetails> skuDetailsList);

    void onError();
  }

}
