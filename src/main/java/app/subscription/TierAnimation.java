/*
 * Slides the animation controller's status view up by moving its top margin from the starting
 * value to zero as the animation runs.
 */
package app.subscription;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import com.teldera.buslondon.library.subscription.PurchaseAnimationController;

public class TierAnimation extends Animation {
    public final PurchaseAnimationController tier;
    public final int startMargin;

    public TierAnimation(PurchaseAnimationController tierView, int startMargin) {
        super();
        this.tier = tierView;
        this.startMargin = startMargin;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {

        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) tier.statusView.getLayoutParams();
        int endMargin = 0;
        // With startMargin 200 at interpolatedTime 0.5, change is -100 and the margin becomes 100;
        // at 1.0 it reaches 0.
        int change = (int) ((endMargin - startMargin) * interpolatedTime);
        params.topMargin = startMargin + change;
        tier.statusView.setLayoutParams(params);
    }
}
