/*
 * Runs the overlay and Lottie animations around an in-app purchase. showAndPurchase fades an
 * overlay in, starts the billing flow as that fade begins, and loops the loading animation. The
 * loop ends once its repeat count is set to 0, as failPurchase does. The loading animation's end
 * handler then reads pendingSuccess: if it is true, the success animation plays once; if not,
 * everything is hidden. The views and the listener are public fields the caller must set before
 * any method runs, and pendingSuccess is the state the caller and the end handler share.
 */
package com.teldera.buslondon.library.subscription;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.android.billingclient.api.SkuDetails;

import config.BillingHelper;

import app.billing.BillingManager;

import app.subscription.AnimatorEndListener;

public class PurchaseAnimationController {
    public View statusView;
    public View backgroundView;
    public LottieAnimationView loadingAnimation;
    public LottieAnimationView successAnimation;
    public View overlayView;

    /**
     * Read only when the loading loop ends, so whoever sets it must do so before that loop is
     * stopped for the success animation to play.
     */
    public boolean pendingSuccess = false;

    public Handler handler;

    public Listener listener;

    /**
     * Fades the overlay out and hides the status and background views at once, without waiting for
     * the fade to finish.
     */
    public final void hideOverlay() {
        if (overlayView.getVisibility() == View.VISIBLE) {
            // setListener replaces the single listener held by the view's animator, so the fade-in
            // listener from showAndPurchase, which launches the purchase, does not fire again on
            // this fade-out.
            overlayView.animate().alpha(0f).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    overlayView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            }).start();
        } else {
            // An overlay that is already invisible or gone skips the fade and is simply set GONE.
            overlayView.setVisibility(View.GONE);
        }

        statusView.setVisibility(View.GONE);
        backgroundView.setVisibility(View.GONE);
    }

    /**
     * Ends a purchase attempt by clearing pendingSuccess before the loop stops, so the loading
     * animation's end handler takes the hide branch rather than playing the success animation.
     */
    public void failPurchase() {
        pendingSuccess = false;
        // Replaces the infinite repeat count, which lets the running loading animation reach its
        // end and run the end listener added in showAndPurchase.
        loadingAnimation.setRepeatCount(0);

        hideAnimations();
        hideOverlay();

        if (listener != null) {
            listener.onHideFailure();
        }
    }

    public final void hideAnimations() {
        successAnimation.setVisibility(View.GONE);
        loadingAnimation.setVisibility(View.GONE);
    }

    public void showAndPurchase(final Activity activity, final SkuDetails skuDetails, final boolean autoPurchase) {
        overlayView.setVisibility(View.VISIBLE);
        // The overlay starts fully transparent so that the alpha animation to 1 is a visible
        // fade-in, even if it was left opaque by an earlier call.
        overlayView.setAlpha(0f);
        overlayView.animate().alpha(1f).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // start the purchase as the overlay begins to fade in
                try {
                    // The purchase flow is launched only when BillingManager reports state 3; any
                    // other state re-initialises billing and dismisses the screen as a failure.
                    if (BillingManager.getInstance().state == 3) {
                        BillingManager.getInstance().launchPurchaseFlow(activity, skuDetails, autoPurchase);
                    } else {
                        // billing is not ready: initialise it and dismiss the overlay
                        BillingManager.init(activity, BillingHelper.getBillingKey(activity));

                        // This dismissal hides the views but does not stop the loading loop,
                        // because the repeat count is left infinite here.
                        hideAnimations();
                        hideOverlay();

                        if (listener != null) {
                            listener.onHideFailure();
                        }
                    }
                } catch (Exception e) {
                    // Any exception is printed and swallowed, and the overlay and loading
                    // animation are left as they are.
                    e.printStackTrace();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).start();
        // The loading animation and background appear immediately while the overlay is still
        // fading in.
        loadingAnimation.setVisibility(View.VISIBLE);
        backgroundView.setVisibility(View.VISIBLE);

        // A fresh end listener is added on every showAndPurchase call. It removes itself when it
        // fires, so listeners from earlier attempts do not pile up on the loading animation.
        loadingAnimation.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                loadingAnimation.removeAnimatorListener(this);

                if (pendingSuccess) {
                    loadingAnimation.setVisibility(View.GONE);
                    successAnimation.setVisibility(View.VISIBLE);
                    // The AnimatorEndListener gets this controller so that it can act when the
                    // success animation finishes.
                    successAnimation.addAnimatorListener(new AnimatorEndListener(PurchaseAnimationController.this));
                    // Repeat count 0 makes the success animation play exactly once before its end
                    // listener fires.
                    successAnimation.setRepeatCount(0);
                    successAnimation.playAnimation();
                } else {
                    hideAnimations();
                    hideOverlay();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // Loops until something sets the repeat count back to 0, as failPurchase does.
        loadingAnimation.setRepeatCount(ValueAnimator.INFINITE);
        loadingAnimation.playAnimation();
    }

    /**
     * The caller's hooks. onHideFailure fires from failPurchase and when billing is not ready as
     * the overlay fades in.
     */
    public interface Listener {
        void onComplete();

        void onHideFailure();
    }
}
