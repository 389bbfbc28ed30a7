package app.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * SwipeDismissTouchListener is a View.OnTouchListener that makes any View
 * dismissable when the user swipes (drags her finger) horizontally across the
 * view.
 * <ul>
 * <li>The client view determines the "dismissed" state by implementing
 * {@link DismissCallback}.</li>
 * <li>There is no requirement that the user drag all the way across the view
 * to dismiss it.</li>
 * </ul>
 */
public class SwipeDismissTouchListener implements View.OnTouchListener {
	/**
	 * The view to act on.
	 */
	public View view;
	/**
	 * The callback run on dismissals.
	 */
	public DismissCallback callback;
	/**
	 * The token passed to the callback.
	 */
	public Object token;
	/**
	 * The amount of time taken on animation (in milliseconds).
	 */
	public long animationDuration;
	/**
	 * The minimum velocity at which a fling event is accepted.
	 */
	public int minFlingVelocity;
	/**
	 * The maximum velocity at which a fling event is accepted.
	 */
	public int maxFlingVelocity;
	/**
	 * The minimum distance for a swipe to be accepted.
	 */
	public int touchSlop;
	/**
	 * The x-coordinate of the down event.
	 */
	public float downX;
	/**
	 * The y-coordinate of the down event.
	 */
	public float downY;
	/**
	 * The acquired velocity tracker.
	 */
	public VelocityTracker velocityTracker;
	/**
	 * The distance that the user has swiped.
	 */
	public float translationX;
	/**
	 * The direction of the touch slop.
	 */
	public int slopDirection;
	/**
	 * If we're currently swiping left/right.
	 */
	public boolean swiping;

	/**
	 * The view's width, or dismissal cutoff.
	 */
	public int viewWidth = 1;

	/**
	 * Instantiate a new SwipeDismissTouchListener. It's necesary to provide a view,
	 * an identifier and a callback:
	 * <ul>
	 * <li>The view to act on.</li>
	 * <li>An identifier for the view, passed to the callback.</li>
	 * <li>A DismissCallback, which in essence determines which views should
	 * be dismissable.</li>
	 * </ul>
	 */
	public SwipeDismissTouchListener(View view, Object token, DismissCallback callback) {
		ViewConfiguration configuration = ViewConfiguration.get(view.getContext());
		touchSlop = configuration.getScaledTouchSlop();
		// Only fast flings count. Example: a system minimum of 50 px/s becomes 800 px/s.
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 16;
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		animationDuration = view.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
		this.view = view;
		this.token = token;
		this.callback = callback;
	}



	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// offset because the view is translated during swipe
		event.offsetLocation(translationX, 0);

		// Width is 0 before layout, so it is read again on each event until it is at least 2. It
		// is used as a divisor below.
		if (viewWidth < 2) {
			viewWidth = this.view.getWidth();
		}

		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN: {
				// set up velocity tracker if permitted
				downX = event.getRawX();
				downY = event.getRawY();
				// No tracker means the move, up and cancel handling all ignore the gesture.
				if (callback.canDismiss(token)) {
					velocityTracker = VelocityTracker.obtain();
					velocityTracker.addMovement(event);
				}
				// Returning false lets the view handle the down event itself, for example for
				// presses and clicks.
				return false;
			}

			case MotionEvent.ACTION_CANCEL: {
				if (velocityTracker == null) {
					break;
				}

				view.animate()
						.translationX(0)
						.alpha(1)
						.setDuration(animationDuration)
						.setListener(null);
				velocityTracker.recycle();
				velocityTracker = null;
				translationX = 0;
				downX = 0;
				downY = 0;
				swiping = false;
				break;
			}
			case MotionEvent.ACTION_UP: {
				if (velocityTracker != null) {
					float deltaX = event.getRawX() - downX;

					velocityTracker.addMovement(event);
					// Pixels per second, the same unit as the fling limits from ViewConfiguration.
					velocityTracker.computeCurrentVelocity(1000);
					@SuppressWarnings("SuspiciousNameCombination")
					float velocityX = velocityTracker.getXVelocity();
					float absVelocityX = Math.abs(velocityX);
					float absVelocityY = Math.abs(velocityTracker.getYVelocity());

					boolean dismiss = false;
					boolean dismissRight = false;

					// Dragging past half the width dismisses. Example: for a width of 401 the drag
					// must exceed 200 px.
					if (Math.abs(deltaX) > viewWidth / 2 && swiping) {
						dismiss = true;
						dismissRight = deltaX > 0;
					} else if (minFlingVelocity <= absVelocityX && absVelocityX <= maxFlingVelocity
							&& absVelocityY < absVelocityX && absVelocityY < absVelocityX && swiping) {

						// dismiss only if flinging in the same direction as dragging
						dismiss = (velocityX < 0) == (deltaX < 0);
						// Direction comes from the fling, which the line above has already
						// required to agree with the drag.
						dismissRight = velocityTracker.getXVelocity() > 0;
					}
					// On dismiss the view slides out by its full width and fades out, then its
					// height collapses.
					if (dismiss) {
						// dismiss
						view.animate()
								.translationX(dismissRight ? viewWidth : -viewWidth)
								.alpha(0)
								.setDuration(animationDuration)
								.setListener(new AnimatorListenerAdapter() {
									@Override
									public void onAnimationEnd(Animator animation) {
										performDismiss();
									}

									/**
									 * Collapse the dismissed view's height down to 1; the dismiss callback
									 * is raised once the collapse has finished.
									 */
									private void performDismiss() {
										ViewGroup.LayoutParams lp = view.getLayoutParams();
										final int originalHeight = view.getHeight();

										// Animate the dismissal
										ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 1).setDuration(animationDuration);
										animator.addListener(
												new CollapseAnimationListener(
														SwipeDismissTouchListener.this, lp, originalHeight));
										animator.addUpdateListener(
												new HeightUpdateListener(SwipeDismissTouchListener.this, lp));
										animator.start();
									}


								});
					} else {
						// cancel
						if (swiping) {
							view.animate()
									.translationX(0)
									.alpha(1)
									.setDuration(animationDuration)
									.setListener(null);
						}
					}
					// The gesture state is cleared after every tracked up, whether or not the view
					// was dismissed.
					velocityTracker.recycle();
					velocityTracker = null;
					translationX = 0;
					downX = 0;
					downY = 0;
					swiping = false;
				}
				break;
			}

			case MotionEvent.ACTION_MOVE: {
				if (velocityTracker == null) {
					break;
				}

				velocityTracker.addMovement(event);
				float deltaX = event.getRawX() - downX;
				float deltaY = event.getRawY() - downY;

				// manual swipe detection
				if (Math.abs(deltaX) > touchSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
					swiping = true;
					// Subtracting the slop later keeps the view from jumping by the slop distance
					// when swiping starts.
					slopDirection = (deltaX > 0 ? touchSlop : -touchSlop);
					// Stops the parent from taking the rest of the gesture, for example to scroll.
					view.getParent().requestDisallowInterceptTouchEvent(true);

					// Cancel ListView's touch (un-highlighting the item)
					MotionEvent cancelEvent = MotionEvent.obtain(event);
					cancelEvent.setAction(MotionEvent.ACTION_CANCEL |
							(event.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
					view.onTouchEvent(cancelEvent);
					cancelEvent.recycle();
				}

				if (swiping) {
					translationX = deltaX;
					view.setTranslationX(deltaX - slopDirection);
					// Fully transparent at half the width. Example: for a width of 400, dragging
					// 100 px gives an alpha of 0.5.
					view.setAlpha(Math.max(0f, Math.min(1f,
							1f - 2f * Math.abs(deltaX) / viewWidth)));
					// Move events are consumed only while swiping.
					return true;
				}
				break;
			}
		}
		return false;
	}



	public interface DismissCallback {
		/**
		 * Called to determine whether the view can be dismissed.
		 */
		boolean canDismiss(Object token);

		/**
		 * Called when the user has indicated they she would like to dismiss the view.
		 *
		 * @param view  The originating {@link View}.
		 * @param token The originating token.
		 */
		void onDismissed(View view, Object token);
	}
}
