package com.easy.downloader.ui.views.scrollableview;

import android.view.MotionEvent;
import android.view.VelocityTracker;

/**
 * Tells a horizontal drag from a vertical one once the finger has moved past a small slop, and
 * tracks the velocity of the gesture.
 */
public class MotionDetector {

	public enum MotionIntent {
		UNKNOWN,
		HORIZONTAL_SCROLL,
		VERTICAL_SCROLL
	}

	/**
	 * Distance in pixels the finger must move before a direction is decided.
	 */
	private static final int TOUCH_SLOP = 16;

	private float startX;
	private float startY;
	private float lastX;
	private float lastY;
	private VelocityTracker velocityTracker;

	/**
	 * Starts a gesture at its ACTION_DOWN event.
	 */
	public void start(MotionEvent event) {
		startX = event.getX();
		startY = event.getY();
		lastX = startX;
		lastY = startY;
		getVelocityTracker().clear();
		velocityTracker.addMovement(event);
	}

	public void addMotionEvent(MotionEvent event) {
		lastX = event.getX();
		lastY = event.getY();
		getVelocityTracker().addMovement(event);
	}

	public MotionIntent detect() {
		float dx = Math.abs(lastX - startX);
		float dy = Math.abs(lastY - startY);
		if (dx > TOUCH_SLOP && dx > dy) {
			return MotionIntent.HORIZONTAL_SCROLL;
		}
		if (dy > TOUCH_SLOP) {
			return MotionIntent.VERTICAL_SCROLL;
		}
		return MotionIntent.UNKNOWN;
	}

	/**
	 * Never null, also after reset.
	 */
	public VelocityTracker getVelocityTracker() {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		return velocityTracker;
	}

	/**
	 * Forgets the tracked gesture.
	 */
	public void reset() {
		getVelocityTracker().clear();
		startX = startY = lastX = lastY = 0;
	}
}
