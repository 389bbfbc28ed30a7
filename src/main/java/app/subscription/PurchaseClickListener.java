/*
 * Handles taps for the purchase screen. Kind 0 forwards the tapped view to the presenter's
 * onButtonClicked. Any other kind handles the centre tier: it logs an analytics event named after
 * the tier's product, then selects or buys the tier through the presenter's shared skuLiveData.
 */
package app.subscription;

import analytics.AnalyticsTracker;
import app.utils.AppUtils;

import android.view.View;

public final class PurchaseClickListener implements View.OnClickListener {
    /**
     * 0 means the main purchase button; any other value means the centre tier.
     */
    public final int kind;
    public final SubscriptionChoicesPresenter controller;

    public PurchaseClickListener(SubscriptionChoicesPresenter subscriptionController, int number) {
        this.kind = number;
        this.controller = subscriptionController;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0 :
                controller.onButtonClicked(v);
                break;
            default:
                if (controller.privacyFlow) {
                    AnalyticsTracker.logEvent("Welcome_Privacy_Subscribe_" + controller.centerChoice.productName);
                } else {
                    AnalyticsTracker.logEvent("Sub_PurchaseScreen_" + controller.centerChoice.productName);
                }
                // The first tap on an unselected centre tier selects it and vibrates; a tap on the
                // selected tier starts the purchase.
                if (controller.skuLiveData.getValue() != null && controller.skuLiveData.getValue().equals(controller.centerChoice.skuDetails)) {
                    // The centre choice's SKU is already the selected value, so the purchase runs
                    // through centerButton rather than the tapped view.
                    controller.onButtonClicked(controller.centerButton);
                } else {
                    controller.skuLiveData.setValue(controller.centerChoice.skuDetails);
                    AppUtils.vibrate(controller.centerButton.getContext());
                }
                break;

        }
    }
}
