package app.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.ViewGroup;

/**
 * Runs when the height collapse ends: the callback fires first, then alpha, translation and height
 * are restored, so the view is back to normal for reuse.
 */
public class CollapseAnimationListener extends AnimatorListenerAdapter {
	public final int targetHeight;
	public final ViewGroup.LayoutParams layoutParams;
	public final SwipeDismissTouchListener swipeListener;

	public CollapseAnimationListener(SwipeDismissTouchListener swipeListener, ViewGroup.LayoutParams layoutParams, int targetHeight) {
		this.swipeListener = swipeListener;
		this.layoutParams = layoutParams;
		this.targetHeight = targetHeight;
	}

	/**
	 * The callback receives the listener's token, the value passed to its constructor.
	 */
	@Override
	public void onAnimationEnd(Animator animation) {
		// call callback
		swipeListener.callback.onDismissed(swipeListener.view, swipeListener.token);

		// reset alpha and translation
		swipeListener.view.setAlpha(1f);
		swipeListener.view.setTranslationX(0);

		// restore the original height
		layoutParams.height = targetHeight;
		swipeListener.view.setLayoutParams(layoutParams);
	}
}
