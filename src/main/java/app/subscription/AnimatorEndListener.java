/*
 * Runs once the purchase success animation ends. It detaches itself and hides the controller's
 * animations. It then fades the status view in while a TierAnimation slides the view's top margin
 * to zero. Two seconds later it tells the controller's listener that the flow is complete. All the
 * state it touches lives on the shared PurchaseAnimationController it was built with.
 */
package app.subscription;

import android.animation.Animator;
import android.view.View;
import android.widget.RelativeLayout;

import com.teldera.buslondon.library.subscription.PurchaseAnimationController;

public class AnimatorEndListener implements Animator.AnimatorListener {
    public final PurchaseAnimationController tier;

    public AnimatorEndListener(PurchaseAnimationController tierView) {
        this.tier = tierView;
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Removed first so that a later run of the same success animation does not repeat this
        // sequence.
        tier.successAnimation.removeAnimatorListener(this);
        tier.hideAnimations();

        tier.statusView.setVisibility(View.VISIBLE);
        // Made visible at zero alpha so that the fade below starts from fully transparent.
        tier.statusView.setAlpha(0f);

        // The current margin is read before the slide starts and becomes the animation's fixed
        // starting point.
        int startMargin = (
                (RelativeLayout.LayoutParams) tier.statusView.getLayoutParams()).topMargin;
        TierAnimation tierAnimation = new TierAnimation(tier, startMargin);
        tierAnimation.setDuration(
                tier.statusView.getContext()
                        .getResources()
                        .getInteger(android.R.integer.config_longAnimTime));
        tier.statusView.startAnimation(tierAnimation);

        tier.statusView.animate().alpha(1f)
                .setDuration(
                        tier.statusView.getContext()
                                .getResources()
                                .getInteger(
                                        android.R.integer.config_mediumAnimTime))
                .start();

        // Keep the success state on screen for two seconds before moving on.
        tier.handler.postDelayed(() -> {
            if (tier.listener != null) {
                tier.listener.onComplete();
            }
        }, 2000L);


    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
