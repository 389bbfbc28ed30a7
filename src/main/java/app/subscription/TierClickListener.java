/*
 * Handles taps on the left tier (kind 0) and the right tier (any other kind) of the subscription
 * presenter. Each tap logs an analytics event with the tier's product name, using the privacy-flow
 * event prefix when privacyFlow is set. If the tier's SKU is already the current skuLiveData
 * value, the tap buys it. Otherwise the tap selects the tier and vibrates.
 */
package app.subscription;

import analytics.AnalyticsTracker;
import app.utils.AppUtils;

import android.view.View;

public final class TierClickListener implements View.OnClickListener {
    /**
     * 0 selects the left tier; every other value is treated as the right tier.
     */
    public final int kind;
    public final SubscriptionChoicesPresenter controller;

    public TierClickListener(SubscriptionChoicesPresenter subscriptionController, int number) {
        this.kind = number;
        this.controller = subscriptionController;
    }

    @Override
    public final void onClick(View v) {
        switch(kind) {
            case 0:
                if (controller.privacyFlow) {
                    AnalyticsTracker.logEvent("Welcome_Privacy_Subscribe_" + controller.leftChoice.productName);
                } else {
                    AnalyticsTracker.logEvent("Sub_PurchaseScreen_" + controller.leftChoice.productName);
                }
                // Tapping the tier that is already selected starts the purchase. Otherwise the tap
                // selects it and vibrates, also when no tier is selected yet.
                if (controller.skuLiveData.getValue() != null && controller.skuLiveData.getValue().equals(controller.leftChoice.skuDetails)) {
                    controller.onButtonClicked(controller.leftButton);
                } else {
                    controller.skuLiveData.setValue(controller.leftChoice.skuDetails);
                    AppUtils.vibrate(controller.leftButton.getContext());
                }
                break;
            default:
                if (controller.privacyFlow) {
                    AnalyticsTracker.logEvent("Welcome_Privacy_Subscribe_" + controller.rightChoice.productName);
                } else {
                    AnalyticsTracker.logEvent("Sub_PurchaseScreen_" + controller.rightChoice.productName);
                }
                // The right tier follows the same select-then-buy rule and passes rightButton to
                // onButtonClicked.
                if (controller.skuLiveData.getValue() != null && controller.skuLiveData.getValue().equals(controller.rightChoice.skuDetails)) {
                    controller.onButtonClicked(controller.rightButton);
                } else {
                    controller.skuLiveData.setValue(controller.rightChoice.skuDetails);
                    AppUtils.vibrate(controller.rightButton.getContext());
                }
                break;
        }
    }

}
