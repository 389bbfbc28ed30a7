/*
 * Applies each animated integer from a ValueAnimator as the height of the owner's view, so the
 * view resizes frame by frame while the animation runs.
 */
package app.utils;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

public class HeightUpdateListener implements ValueAnimator.AnimatorUpdateListener {
	public final ViewGroup.LayoutParams layoutParams;
	public final SwipeDismissTouchListener owner;

	public HeightUpdateListener(SwipeDismissTouchListener owner, ViewGroup.LayoutParams layoutParams) {
		this.owner = owner;
		this.layoutParams = layoutParams;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator valueAnimator) {
		// The cast expects an animator built with ofInt; other value types would fail here.
		layoutParams.height = (Integer) valueAnimator.getAnimatedValue();
		owner.view.setLayoutParams(layoutParams);
	}
}
