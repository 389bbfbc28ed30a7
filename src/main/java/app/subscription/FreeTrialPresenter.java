/*
 * Drives the free-trial offer. bindPurchaseViews finds the buttons and texts, stores the fragment
 * and animation controller, and asks BillingManager for the trial SKU, whose result comes back
 * through onSuccess or onError. onSuccess fills the button labels from the first SKU, or hides the
 * upgrade button and takes the decline path when none is known. setListeners wires the upgrade
 * button to an OnboardingClickListener and the decline button to dismissAndGrantTrial, so the
 * views must be bound first.
 */
package app.subscription;

import app.utils.InteractionHandler;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import analytics.AnalyticsTracker;
import app.billing.BillingManager;
import app.store.PendingDialog;
import app.location.OnboardingClickListener;
import app.location.OnboardingPrefs;

import com.android.billingclient.api.SkuDetails;
import com.teldera.buslondon.R;
import com.teldera.buslondon.library.subscription.PurchaseAnimationController;
import com.teldera.buslondon.library.subscription.SubscriptionBaseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Free-trial offer screen: shows the trial SKU and lets the user start or decline it.
 */
public class FreeTrialPresenter implements PurchaseScreen, BillingManager.SkuDetailsCallback {

    public static final int DEFAULT_MODE = 0;
    public View upgradeButton;
    public View declineButton;
    public TextView topText;
    public TextView bottomText;
    /**
     * dismissAndGrantTrial checks this handler and then blocks it, so a decline tap and the no-SKU
     * path cannot both run the dismissal while it stays blocked.
     */
    public InteractionHandler trialState = new InteractionHandler();
    public SubscriptionBaseFragment fragment;
    public PurchaseAnimationController tier;
    /**
     * The trial SKU from the last non-empty query result; it is null until one arrives.
     */
    public SkuDetails sku;

    @Override
    public void onPurchaseSuccess() {
        AnalyticsTracker.logEvent("Sub_PurchaseScreen_SubSuccess",
                "product", "12M_FT");
    }

    @Override
    public void showFailure(boolean canRetry, boolean userCancelled) {
        upgradeButton.setVisibility(View.VISIBLE);
        declineButton.setVisibility(View.VISIBLE);
        try {
            Animation shake = AnimationUtils.loadAnimation(upgradeButton.getContext(), R.anim.shake_x);
            // The shake starts 500 ms after the buttons reappear. A failure to load the animation
            // is only printed and does not stop the analytics below.
            upgradeButton.postDelayed(() -> upgradeButton.startAnimation(shake), 500L);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only retryable failures are logged, so onError, which passes false, records no event.
        if (canRetry) {
            Bundle bundle = new Bundle();
            bundle.putString("product", "12M_FT");
            bundle.putBoolean("cancelled", userCancelled);
            AnalyticsTracker.logEvent("Sub_PurchaseScreen_SubFail", bundle);
        }
    }

    @Override
    public void showSubscriptionDialog(Activity activity, ViewGroup rootView, boolean privacyFlow) {
    }

    @Override
    public void setListeners() {
        upgradeButton.setOnClickListener(new OnboardingClickListener(this));
        // Declining the trial continues free, with ads.
        declineButton.setOnClickListener(v -> dismissAndGrantTrial());
    }

    @Override
    public void bindPurchaseViews(SubscriptionBaseFragment fragment, View rootView, PurchaseAnimationController tier) {
        this.fragment = fragment;

        upgradeButton = rootView.findViewById(R.id.trial_upgrade_button);
        declineButton = rootView.findViewById(R.id.trial_decline_button);

        topText = (TextView) rootView.findViewById(R.id.trial_upgrade_button_top_text);
        bottomText = (TextView) rootView.findViewById(R.id.trial_upgrade_button_bottom_text);

        this.tier = tier;
        ArrayList<String> newSkuList = new ArrayList<>();
        newSkuList.add("v2_free_trial");
        // The reply arrives later through onSuccess or onError, and both use the views found
        // above, so the views must be looked up before this call.
        BillingManager.getInstance().queryAvailableSubscriptions(this, newSkuList);
    }

    @Override
    public void onError() {
        showFailure(false, false);
    }

    public final void dismissAndGrantTrial() {
        // A second call while trialState is not idle returns at once.
        if (!trialState.isIdle()) {
            return;
        }
        trialState.startInteractionBlock();
        // Throws if OnboardingPrefs has no instance, before the static consent flag is set.
        Objects.requireNonNull(OnboardingPrefs.getInstance());
        OnboardingPrefs.consentGiven = true;
        AnalyticsTracker.logEvent("Welcome_Privacy_Free_Ads");

        PendingDialog pendingDialog = BillingManager.getInstance().billingClient;
        if (pendingDialog != null && pendingDialog.active) {
            // The billing client is closed through a runnable posted to its own queue rather than
            // directly.
            pendingDialog.close(pendingDialog::destroy);
        }
        // The dialog is dismissed only when a fragment is bound and is showing one. Before
        // bindPurchaseViews, fragment is null and this step is skipped.
        if (fragment != null && fragment.getDialog() != null) {
            fragment.getDialog().dismiss();
        }
    }

    @Override
    public void onSuccess(List<SkuDetails> skuDetailsList) {
        Log.d("g", "onSubscriptionsReceivedFromBillingManager free trial");
        // An empty list keeps any SKU from an earlier result, so the check below may still find
        // one.
        if (skuDetailsList.size() > 0) {
            this.sku = skuDetailsList.get(0);
            Log.d("g", "sku for free trial is " + sku.getSku());
        } else {
            Log.e("g", "onSubscriptionsReceivedFromBillingManager sku size is zero. Problem!");
        }

        SkuDetails attemptedSku = sku;

        Log.d("g", "refreshButtons sku [" + attemptedSku + "]");

        // With no SKU, the upgrade button is hidden and the user is sent straight down the decline
        // path.
        if (attemptedSku == null) {
            Log.d("g", "refreshButtons but have no sku, can't offer user a free trial today");
            upgradeButton.setVisibility(View.GONE);

            dismissAndGrantTrial();

        } else {
            Log.d("g", "trial price = " + attemptedSku.getPrice());
            Log.d("g", "trial priceMicros = " + attemptedSku.getPriceAmountMicros());
            upgradeButton.setVisibility(View.VISIBLE);

            try {
                attemptedSku.getPriceCurrencyCode();
                String yearlyString = attemptedSku.getPrice();
                // The bottom label shows the store's formatted price inside the per-year string
                // resource.
                String displayedYearlyText = bottomText.getContext().getString(R.string.free_trial_per_year, yearlyString);
                bottomText.setText(displayedYearlyText);

                String freeTrialPeriod = attemptedSku.getFreeTrialPeriod();
                Log.d("g", "trial free period = " + freeTrialPeriod);
                // This default is used when the period can't be read. Only a one-digit day count
                // is parsed: P7D gives 7, while P1W or P14D keep 3. A null period throws into the
                // catch below, which leaves the top label unchanged.
                int numberDays = 3;
                if (freeTrialPeriod.length() > 2 && freeTrialPeriod.charAt(2) == 'D' && Character.isDigit(freeTrialPeriod.charAt(1))) {
                    String letter = freeTrialPeriod.substring(1, 2);
                    numberDays = Integer.valueOf(letter);
                }
                topText.setText(topText.getContext().getString(R.string.free_trial_try_free, numberDays));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
