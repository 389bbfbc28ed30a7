/*
 * The contract a purchase-screen presenter implements: bind its views with the fragment and
 * animation controller, attach listeners, show the subscription dialog, and react to purchase
 * success or failure.
 */
package app.subscription;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.teldera.buslondon.library.subscription.PurchaseAnimationController;
import com.teldera.buslondon.library.subscription.SubscriptionBaseFragment;

public interface PurchaseScreen {
    void onPurchaseSuccess();

    void showFailure(boolean canRetry, boolean userCancelled);

    void showSubscriptionDialog(Activity activity, ViewGroup rootView, boolean privacyFlow);

    void setListeners();

    void bindPurchaseViews(SubscriptionBaseFragment fragment, View rootView, PurchaseAnimationController animationController);
}
