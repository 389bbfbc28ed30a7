/*
 * Drives a three-tier subscription picker: bindPurchaseViews wires the views and click listeners,
 * then loadSkus fetches remote config and asks the billing manager for product details. The
 * billing result arrives in onSuccess, which fills the left, center and right TierView objects
 * from the remote layout or from built-in defaults, links each to its matching SkuDetails and
 * posts the preselected one to skuLiveData. That live value is the shared current selection read
 * by the click, success and failure paths. showFailure turns the upgrade button into a try-again
 * button, and onButtonClicked reads that label to choose between reloading details and starting a
 * purchase.
 */
package app.subscription;

import app.utils.AppUtils;
import app.utils.InteractionHandler;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.MutableLiveData;

import app.billing.BillingManager;
import app.location.OnboardingObserver;

import com.android.billingclient.api.SkuDetails;
import com.teldera.buslondon.R;
import com.teldera.buslondon.library.subscription.PurchaseAnimationController;
import com.teldera.buslondon.library.subscription.SubscriptionBaseFragment;

import analytics.AnalyticsTracker;
import config.RemoteConfig;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionChoicesPresenter implements PurchaseScreen, BillingManager.SkuDetailsCallback {

    public static final int DEFAULT_INDEX = 0;
    public ProgressBar loadingBar;
    public ConstraintLayout choiceLayout;
    public Button upgradeButton;
    /**
     * Currently selected product: null until onSuccess posts a value, and null after it when no
     * matched tier is marked selected.
     */
    public MutableLiveData<SkuDetails> skuLiveData = new MutableLiveData<>();
    public TierView leftChoice = new TierView();
    public TierView centerChoice = new TierView();
    public TierView rightChoice = new TierView();
    /**
     * Filled with the three tiers only in onSuccess, so loops over it before then see null
     * entries.
     */
    public TierView[] choices = new TierView[3];
    public View leftButton;
    public View centerButton;
    public View rightButton;
    /**
     * Set by showSubscriptionDialog; makes the upgrade click log the privacy-flow event name
     * instead of the purchase-screen one.
     */
    public boolean privacyFlow = false;
    /**
     * Clicks are ignored while this guard is not idle, so repeated taps cannot start a second
     * purchase flow during an active block.
     */
    public InteractionHandler purchaseGuard = new InteractionHandler();
    public SubscriptionBaseFragment fragment;

    public PurchaseAnimationController purchaseLauncher;

    @Override
    public void onError() {
        // Billing errors get the same try-again UI as a failed purchase but are not tracked as
        // one.
        showFailure(false, false);
    }

    public ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Log.d("j", "v2 global layout");
            // Button height stays 0 until a layout pass has measured it, so resizing waits for
            // that pass; the listener then removes itself, so resizeLayout runs once per bind.
            if (choiceLayout != null && leftButton.getHeight() > 0)  {
                fragment.resizeLayout();
                choiceLayout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            }
        }
    };

    @Override
    public void bindPurchaseViews(SubscriptionBaseFragment context, View headerView,
                              PurchaseAnimationController purchaseLauncher) {
        // Must run before onButtonClicked, showFailure and the layout listener, which all
        // dereference these views or the fragment.
        fragment = context;
        choiceLayout = (ConstraintLayout) headerView.findViewById(R.id.sub_choice_layout);
        loadingBar = headerView.findViewById(R.id.subscription_loading_bar);
        upgradeButton = headerView.findViewById(R.id.sub_upgrade_button);
        leftButton = headerView.findViewById(R.id.button_left);
        centerButton = headerView.findViewById(R.id.button_center);
        rightButton = headerView.findViewById(R.id.button_right);
        this.purchaseLauncher = purchaseLauncher;

        leftChoice.animation = headerView.findViewById(R.id.god_ray_left);
        centerChoice.animation = headerView.findViewById(R.id.god_ray_center);
        rightChoice.animation = headerView.findViewById(R.id.god_ray_right);

        // The upgrade button and the center tier share PurchaseClickListener, while the outer
        // tiers use TierClickListener; the integer is passed through to each listener.
        upgradeButton.setOnClickListener(new PurchaseClickListener(this, 0));

        leftButton.setOnClickListener(new TierClickListener(this, 0));
        centerButton.setOnClickListener(new PurchaseClickListener(this, 1));
        rightButton.setOnClickListener(new TierClickListener(this, 1));

        // Details are requested before the observer is attached; LiveData delivers its latest
        // value to a newly active observer, so a result posted early is still seen.
        loadSkus();

        skuLiveData.observe(fragment, new OnboardingObserver(this));

        choiceLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public void onPurchaseSuccess() {
        // Only the tier whose id matches the current selection is logged; with no selection
        // nothing is recorded.
        if(skuLiveData.getValue() != null) {
            for (TierView entry : choices) {
                if (entry != null && skuLiveData.getValue().getSku().equals(entry.sku)) {
                    AnalyticsTracker.logEvent("Sub_PurchaseScreen_SubSuccess", "product", entry.productName);
                }
            }
        }
    }

    @Override
    public void showSubscriptionDialog(Activity activity, ViewGroup container, boolean hiddenFlow) {
        // Remembered for onButtonClicked's choice of event name; this method only inflates the
        // layout and attaches it to the container.
        privacyFlow = hiddenFlow;
        LayoutInflater inflater = LayoutInflater.from(activity);
        View layout = inflater.inflate(R.layout.subscription_upsell_choices, null);
        container.addView(layout);
    }

    @Override
    public void setListeners() {
        Log.d("j", "onLayoutResized");
    }

    @Override
    public void onSuccess(List<SkuDetails> skuList) {
        // An empty list leaves nothing to show, so the screen enters the try-again state and the
        // next upgrade click reloads details.
        if (skuList.size() == 0) {
            AnalyticsTracker.logEvent("WARNING_no_subscriptions_loaded");
            showFailure(false, false);
        } else {
            Log.d("j", "onSubscriptionsReceivedFromBillingManager");
            Log.d("j", "gotSkus " + skuList.toString());
            // The remote layout is used whenever at least one position has an android_id. A
            // position whose entry is missing or lacks an id keeps whatever its TierView already
            // holds, though its button is still attached.
            if(SubscriptionConfig.isValidConfig()) {
                Log.d("j", "valid remote config, setting up");
                SubscriptionConfig.RemoteChoice left = SubscriptionConfig.getChoice("left");
                leftChoice.view = leftButton;
                if(left != null && left.hasAndroidId()) {
                    Log.d("j", "left valid, init");
                    leftChoice.selected = left.isSelected();
                    leftChoice.sku = left.getAndroidId();
                    leftChoice.popular = left.isShowPopular();
                    leftChoice.monthlyEnabled = left.isShowMonthlyBreakdown();
                    leftChoice.productName = left.getAnalyticId();
                }
                Log.d("j", "remote left [" + leftChoice.sku + "] [" + leftChoice.productName + "]");
                SubscriptionConfig.RemoteChoice center = SubscriptionConfig.getChoice("center");
                centerChoice.view = centerButton;
                if(center != null && center.hasAndroidId()) {
                    Log.d("j", "center valid, init");
                    centerChoice.selected = center.isSelected();
                    centerChoice.sku = center.getAndroidId();
                    centerChoice.popular = center.isShowPopular();
                    centerChoice.monthlyEnabled = center.isShowMonthlyBreakdown();
                    centerChoice.productName = center.getAnalyticId();
                }
                Log.d("j", "remote center [" + centerChoice.sku + "] [" + centerChoice.productName + "]");
                SubscriptionConfig.RemoteChoice right = SubscriptionConfig.getChoice("right");
                rightChoice.view = rightButton;
                if(right != null && right.hasAndroidId()) {
                    Log.d("j", "right valid, init");
                    rightChoice.selected = right.isSelected();
                    rightChoice.sku = right.getAndroidId();
                    rightChoice.popular = right.isShowPopular();
                    rightChoice.monthlyEnabled = right.isShowMonthlyBreakdown();
                    rightChoice.productName = right.getAnalyticId();
                }
                Log.d("j", "remote right [" + rightChoice.sku + "] [" + rightChoice.productName + "]");
            } else {
                Log.d("j", "invalid remote config, setting up defaults");
                // Defaults read positions 0 to 2 of the manager's list, so that list must hold at
                // least three ids. No analytics name is set here; the matching loop below derives
                // one from the plan code.
                ArrayList<String> skus = BillingManager.getInstance().getSubscriptionSkus();
                Log.d("j", "defaults are [" + skus + "]");
                leftChoice.view = leftButton;
                leftChoice.selected = false;
                leftChoice.sku = skus.get(0);
                leftChoice.popular = false;
                leftChoice.monthlyEnabled = false;
                Log.d("j", "default left [" + leftChoice.sku + "] [" + leftChoice.productName + "]");
                centerChoice.view = centerButton;
                centerChoice.selected = true;
                centerChoice.sku = skus.get(1);
                centerChoice.popular = true;
                centerChoice.monthlyEnabled = true;
                Log.d("j", "default center [" + centerChoice.sku + "] [" + centerChoice.productName + "]");
                rightChoice.view = rightButton;
                rightChoice.selected = false;
                rightChoice.sku = skus.get(2);
                rightChoice.popular = false;
                // The right tier's breakdown depends on its id: it is shown only when the id is
                // exactly standard_quarterly.
                rightChoice.monthlyEnabled = rightChoice.sku.equals("standard_quarterly");
                Log.d("j", "default right [" + rightChoice.sku + "] [" + rightChoice.productName + "]");
            }
            SkuDetails initialSkuDetails = null;
            choices[0] = leftChoice;
            choices[1] = centerChoice;
            choices[2] = rightChoice;
            // Each returned product is matched against every tier with the same id. A product
            // matching no tier is ignored, and a tier with no matching product keeps its earlier
            // details. If several tiers are selected, the last match in skuList order becomes the
            // initial selection.
            for (SkuDetails skuDetails : skuList) {
                Log.d("j", "sku " + skuDetails.getSku());
                for (TierView entry : choices) {
                    if (entry != null && entry.sku != null && entry.sku.equals(skuDetails.getSku())) {
                        Log.d("j", "sku match " + skuDetails.getSku());
                        entry.skuDetails = skuDetails;
                        if(entry.productName != null && entry.productName.length() != 0) {
                            Log.d("j", "analytic for [" + skuDetails.getSku() + "] is [" + entry.productName + "]");
                        } else {
                            Log.d("j", "we don't have an analytic suffix for this sku, so add one");
                            // Fallback analytics name, used when the remote config gave none or
                            // gave an empty one.
                            entry.productName = BillingManager.getInstance().getPlanCode(skuDetails);
                            Log.d("j", "new analytic for [" + skuDetails.getSku() + "] is [" + entry.productName + "]");
                        }
                        if (entry.selected) {
                            Log.d("j", "sku selected " + entry.sku);
                            initialSkuDetails = entry.skuDetails;
                        }
                    }
                }
            }
            // postValue hands the value to observers on the main thread, so this works whichever
            // thread the billing callback uses; null is posted when no matched tier is selected.
            skuLiveData.postValue(initialSkuDetails);
        }
    }

    public final boolean hasSkuDetails() {
        // True once any tier has matched a returned product; the click handler treats false as a
        // sign that details must be reloaded.
        return leftChoice.skuDetails != null ||
            centerChoice.skuDetails != null ||
            rightChoice.skuDetails != null;
    }

    public final void onButtonClicked(View v) {
        // Feedback fires before the guard check, so even ignored taps vibrate.
        AppUtils.vibrate(v.getContext());
        if(!purchaseGuard.isIdle()) {
            return;
        }
        purchaseGuard.startInteractionBlock();
        // The try-again label is the failure marker set by showFailure. Branch order matters:
        // try-again with no details reloads, try-again with a selection retries the purchase, a
        // normal label with no details also reloads, and otherwise the selected product is bought.
        if(upgradeButton.getText().equals(v.getContext().getString(R.string.try_again)) && !hasSkuDetails()) {
            // For example, after an empty billing result the label reads try again and
            // hasSkuDetails is false, so this branch shows the spinner and requests details again.
            loadingBar.setVisibility(View.VISIBLE);
            loadSkus();
        } else if(upgradeButton.getText().equals(v.getContext().getString(R.string.try_again)) && skuLiveData.getValue() != null) {
            AnalyticsTracker.logEvent("Sub_PurchaseScreen_TryAgainButton");
            upgradeButton.setVisibility(View.GONE);
            // A product counts as one-time when its tier's details are not a subscription; the
            // flag is passed to the purchase launcher.
            boolean isOneTime = false;
            for (TierView entry : choices) {
                if(skuLiveData.getValue().getSku().equals(entry.sku)) {
                    isOneTime = !BillingManager.isSubscription(entry.skuDetails);
                }
            }
            // Without a bound fragment no purchase starts, and the upgrade button stays hidden.
            if(fragment != null) {
                purchaseLauncher.showAndPurchase(fragment.getActivity(), skuLiveData.getValue(), isOneTime);
            }
        } else if(!hasSkuDetails()) {
            loadingBar.setVisibility(View.VISIBLE);
            loadSkus();
        } else {
            if(skuLiveData.getValue() != null) {
                Bundle bundle = new Bundle();
                // Logs one upgrade event for each tier whose id matches the selection, with the
                // event name chosen by privacyFlow.
                for (TierView entry : choices) {
                    if (entry != null && skuLiveData.getValue().getSku().equals(entry.sku)) {
                        bundle.putString("product", entry.productName);
                        if(privacyFlow) {
                            AnalyticsTracker.logEvent("Welcome_Privacy_Subscribe_Upgrade");
                        } else {
                            AnalyticsTracker.logEvent("Sub_PurchaseScreen_Upgrade");
                        }
                    }
                }
                upgradeButton.setVisibility(View.GONE);
                boolean isOneTime = false;
                for (TierView entry : choices) {
                    if (skuLiveData.getValue().getSku().equals(entry.sku)) {
                        isOneTime = !BillingManager.isSubscription(entry.skuDetails);
                    }
                }
                if (fragment != null) {
                    purchaseLauncher.showAndPurchase(fragment.getActivity(), skuLiveData.getValue(), isOneTime);
                }
            }
        }
    }

    public final void loadSkus() {
        // Once the remote configuration has been fetched, the SKU details are requested
        Runnable onConfigFetched = () -> BillingManager.getInstance().queryAvailableSubscriptions(this, BillingManager.getInstance().getSubscriptionSkus());
        Log.d("k", "getSkus");
        // The fetch task's result is not inspected, so details are queried after every fetch,
        // whether it succeeded or not. The query asks for the billing manager's own id list, not
        // the remote ids, so a remote android_id is matched only if the returned details include
        // it.
        RemoteConfig.getInstance().fetch(task -> onConfigFetched.run());
    }

    @Override
    public void showFailure(boolean tracking, boolean cancelled) {
        // Shared by billing errors and failed purchases: it stops the spinner and brings back the
        // button the click handler hid.
        loadingBar.setVisibility(View.GONE);
        upgradeButton.setVisibility(View.VISIBLE);
        try {
            // A failure while loading or posting the shake is only printed, so the label change
            // and tracking below still run.
            Animation shakeAnim = AnimationUtils.loadAnimation(upgradeButton.getContext(),
                    R.anim.shake_x);
            // The shake starts 500 ms later, after the button has been made visible.
            upgradeButton.postDelayed(() -> upgradeButton.startAnimation(shakeAnim), 500L);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        // onButtonClicked compares against this label to enter its retry branches.
        upgradeButton.setText(R.string.try_again);
        // Only the first tier matching the selection is logged; the method then returns.
        if(tracking && skuLiveData.getValue() != null) {
            for (TierView entry : choices) {
                if (entry != null && skuLiveData.getValue().getSku().equals(entry.sku)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("product", entry.productName);
                    bundle.putBoolean("cancelled", cancelled);
                    AnalyticsTracker.logEvent("Sub_PurchaseScreen_SubFail", bundle);
                    return;
                }
            }
        }
    }
}
