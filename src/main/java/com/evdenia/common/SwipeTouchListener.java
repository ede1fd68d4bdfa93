/*
 * Turns touch events on a view into four direction callbacks. onTouch passes every event to a
 * GestureDetector. Its inner listener tests each fling's distance and speed against thresholds,
 * limited to the axes allowed by SwipeType, and then calls onSwipeRight, Left, Top or Bottom.
 * Those methods are empty here, so a subclass overrides them to act. The fling result becomes the
 * value onTouch returns.
 */
package com.evdenia.common;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeTouchListener implements View.OnTouchListener {

	/**
	 * Distance is in MotionEvent pixels and velocity in pixels per second. A value must be
	 * strictly greater than its threshold, so a move of exactly 80 does not count.
	 */
	public static final int SWIPE_THRESHOLD = 80;
	public static final int SWIPE_VELOCITY_THRESHOLD = 80;

	public enum SwipeType {
		ALL, LEFTRIGHT, UPDOWN
	}

	private final GestureDetector gestureDetector;

	public SwipeTouchListener(Context ctx) {
		gestureDetector = new GestureDetector(ctx,
				new GestureListener(SwipeType.ALL,
						SWIPE_THRESHOLD, SWIPE_VELOCITY_THRESHOLD));
	}
	
	public SwipeTouchListener(Context ctx, SwipeType swipeType) {
		gestureDetector = new GestureDetector(ctx,
				new GestureListener(swipeType,
						SWIPE_THRESHOLD, SWIPE_VELOCITY_THRESHOLD));
	}

	public SwipeTouchListener(Context ctx, SwipeType swipeType, int swipeThreshold,
			int swipeVelocityThreshold) {
		gestureDetector = new GestureDetector(ctx,
				new GestureListener(swipeType, swipeThreshold, swipeVelocityThreshold));
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	private final class GestureListener extends
			GestureDetector.SimpleOnGestureListener {

		private SwipeType type = SwipeType.ALL;
		private int swipeThreshold = SWIPE_THRESHOLD;
		private int swipeVelocityThreshold = SWIPE_VELOCITY_THRESHOLD;
		
		GestureListener(SwipeType swipeType, int swipeThreshold,
				int swipeVelocityThreshold) {
			this.type = swipeType;
			this.swipeThreshold = swipeThreshold;
			this.swipeVelocityThreshold = swipeVelocityThreshold;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			boolean result = false;
			try {
				// Positive diffX means rightward and positive diffY means downward, because screen
				// y grows down.
				float diffY = e2.getY() - e1.getY();
				float diffX = e2.getX() - e1.getX();
				switch (type) {
				case ALL:
					// Only the dominant axis is tested, and a tie goes to the vertical branch. For
					// example, diffX=100, diffY=-30 and velocityX=500 call onSwipeRight.
					if (Math.abs(diffX) > Math.abs(diffY)) {
						if (Math.abs(diffX) > swipeThreshold
								&& Math.abs(velocityX) > swipeVelocityThreshold) {
							if (diffX > 0) {
								onSwipeRight();
							} else {
								onSwipeLeft();
							}
							result = true;
						}
					} else {
						if (Math.abs(diffY) > swipeThreshold
								&& Math.abs(velocityY) > swipeVelocityThreshold) {
							if (diffY > 0) {
								onSwipeBottom();
							} else {
								onSwipeTop();
							}
							result = true;
						}
					}
					break;
				case LEFTRIGHT:
					if (Math.abs(diffX) > swipeThreshold
							&& Math.abs(velocityX) > swipeVelocityThreshold) {
						if (diffX > 0) {
							onSwipeRight();
						} else {
							onSwipeLeft();
						}
						result = true;
					}
					break;
				case UPDOWN:
					if (Math.abs(diffY) > swipeThreshold
							&& Math.abs(velocityY) > swipeVelocityThreshold) {
						if (diffY > 0) {
							onSwipeBottom();
						} else {
							onSwipeTop();
						}
						result = true;
					}
					break;
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			return result;
		}
	}

	public void onSwipeRight() {
	}

	public void onSwipeLeft() {
	}

	public void onSwipeTop() {
	}

	public void onSwipeBottom() {
	}
}
