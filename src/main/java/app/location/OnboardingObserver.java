/*
 * Receives observed values and dispatches them by a kind code fixed in the constructor. Kind 0
 * hands an Integer to the onboarding activity's navigation-bar handler. Any other kind refreshes
 * the subscription choices: each tier view that has SKU details is rebound to the presenter's
 * current live value, the others are hidden, and the upgrade button is shown or hidden depending
 * on whether the presenter has SKU details. An exception during the refresh hides the upgrade
 * button instead of propagating.
 */
package app.location;

import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.lifecycle.Observer;

import com.android.billingclient.api.SkuDetails;
import com.teldera.buslondon.R;
import com.teldera.buslondon.library.onboarding.OnboardingActivity;

import java.util.Objects;

import app.subscription.SubscriptionChoicesPresenter;
import app.subscription.TierView;

public final class OnboardingObserver implements Observer {
    public final int kind;
    public final Object target;

    public OnboardingObserver(OnboardingActivity target) {
        this.kind = 0;
        this.target = target;
    }

    public OnboardingObserver(SubscriptionChoicesPresenter target) {
        this.kind = 1;
        this.target = target;
    }

    @Override
    public final void onChanged(Object obj) {
        switch (this.kind) {
            case 0:
                // kind 0: the emitted value must be the Integer navigation bar height, or the cast throws.
                OnboardingActivity.onNavigationBarHeight((OnboardingActivity) this.target, (Integer) obj);
                return;
            default:
                SubscriptionChoicesPresenter subscriptionController = (SubscriptionChoicesPresenter) this.target;
                SkuDetails skuDetails = (SkuDetails) obj;
                int i = SubscriptionChoicesPresenter.DEFAULT_INDEX;
                // This check sits outside the try, so a null target throws out of onChanged rather
                // than reaching the catch that hides the button.
                Objects.requireNonNull(subscriptionController);
                try {
                    Log.d("j", "refreshButtons");
                    // Null entries in choices are skipped. A tier without SKU details has its view
                    // set to GONE, so it takes no layout space.
                    for (TierView tierView : subscriptionController.choices) {
                        if (tierView != null) {
                            if (tierView.skuDetails != null) {
                                Log.d("j", "refreshButtons valid sku, populate");
                                // Binds skuLiveData's current value, read fresh for each tier,
                                // which is null if the live data has never been set.
                                tierView.bind(subscriptionController.skuLiveData.getValue());
                            } else {
                                Log.d("j", "refreshButtons invalid sku, populate");
                                View view = tierView.view;
                                if (view != null) {
                                    view.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                    // The loading bar is hidden only on this branch; when no SKU details exist,
                    // only the upgrade button changes and the loading bar keeps its state.
                    if (subscriptionController.hasSkuDetails()) {
                        Log.d("j", "upgradeButton visible");
                        subscriptionController.loadingBar.setVisibility(View.GONE);
                        subscriptionController.upgradeButton.setVisibility(View.VISIBLE);
                        subscriptionController.upgradeButton.setText(R.string.upgrade_now);
                        return;
                    }
                    Log.d("j", "upgradeButton gone, invalid subs");
                    subscriptionController.upgradeButton.setVisibility(View.GONE);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    Button upgradeButton = subscriptionController.upgradeButton;
                    if (upgradeButton != null) {
                        upgradeButton.setVisibility(View.GONE);
                        return;
                    }
                    return;
                }
        }
    }
}
