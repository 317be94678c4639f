/*
 * A horizontal LinearLayout that takes over a touch gesture only after a MotionDetector classifies
 * it as a horizontal scroll, then moves its content with the finger. fling() hands the tracked
 * release velocity to a Scroller, computeScroll steps that animation each frame, and
 * OnFlingListener hears once when it ends. The allowed offset runs from -leftScrollMargin to
 * measured width minus width plus rightScrollMargin. onLayout decides whether scrolling is
 * possible at all, and reading the velocity resets the detector.
 */
package com.easy.downloader.ui.views.scrollableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.easy.downloader.ui.views.scrollableview.MotionDetector.MotionIntent;

public class FlingableLinearLayout extends LinearLayout {
	
	/**
	 * One second, so computed velocities are in pixels per second.
	 */
	private static final int VELOCITY_MEASURE_TIME_MS = 1000;
	
	public enum FlingDirection {
		NONE, 
		LEFT, 
		RIGHT
	}
	
	public interface OnFlingListener {
		void onFlingFinished(int x, int y);
	}
	
	public interface OnScrollListener {
		void onScrollChanged(int currentX, int currentY, int preX, int preY);
	}
	
	private int leftScrollMargin;
	private int rightScrollMargin;
	private Scroller scroller;
	private int preX;
	private MotionDetector motionDetector = new MotionDetector();
	private MotionIntent motionIntent;
	private OnFlingListener flingListener;
	private boolean notifyFlingFinished;
	private OnScrollListener scrollListener;
	private boolean scrollable;
	private boolean isScrollMode;
	
	public FlingableLinearLayout(Context context) {
	    super(context);
	    init();
	}
	
	public FlingableLinearLayout(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    init();
	}
	
	private void doScrolling(int distance) {
	    // Negated so the content follows the finger: a move of +10 px scrolls the offset by -10.
	    // View.scrollBy goes through scrollTo, so the clamping override applies.
	    super.scrollBy(-distance, 0);
	    invalidate();
	}
	
	private boolean fling(int minX, int maxX) {
		boolean result = false;
		// Only a horizontal-scroll gesture on a scrollable layout can start a fling.
		if (scrollable && MotionIntent.HORIZONTAL_SCROLL == motionIntent) {
			int velocityX = getVelocityX();
			FlingDirection direction = getFlingDirection(velocityX);
			if (FlingDirection.NONE != direction) {
				int y = getScrollY();
				// False marks the animation as a fling, which a new touch-down aborts; flingTo
				// sets true instead.
				isScrollMode = false;
				// Velocity is negated because the scroll offset moves opposite to the finger, and
				// min and max y are both the current y, so the fling stays horizontal.
				scroller.fling(getScrollX(), getScrollY(), -velocityX, 0, minX, maxX, y, y);
				invalidate();
				result = true;
			}
		}
		return result;
	}
	
	private FlingDirection getFlingDirection(int velocityX) {
		FlingDirection result = FlingDirection.NONE;
		if (MotionIntent.HORIZONTAL_SCROLL == motionIntent) {
			int speedX = Math.abs(velocityX);
			int threshold = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
			// Speed must exceed the platform's minimum fling velocity; a positive velocity (finger
			// moving right) is RIGHT, a negative one LEFT.
			if (speedX > threshold) {
				if (velocityX > 0) {
					result = FlingDirection.RIGHT;
				} else {
					result = FlingDirection.LEFT;
				}
			} 
		}
		return result;
	}
	
	private int getVelocityX() {
		VelocityTracker velocityTracker = motionDetector.getVelocityTracker();
		velocityTracker.computeCurrentVelocity(VELOCITY_MEASURE_TIME_MS);
		int velocityX = (int) velocityTracker.getXVelocity();
		motionDetector.reset();
		return velocityX;
	}
	
	private void init() {
	    scroller = new Scroller(getContext());
	}
	
	private void scrollInTouch(MotionEvent event) {
		int x = (int) event.getX();
		int deltaX = x - preX;
		doScrolling(deltaX);
		preX = x;
	}
	
	private void stopScroll() {
	    if (!scroller.isFinished()) {
	        scroller.abortAnimation();
	    }
	}
	
	@Override
	public void computeScroll() {
	    // True while an animation runs; super.scrollTo skips the clamp here, and Scroller.fling
	    // already keeps x inside minX and maxX.
	    if (scroller.computeScrollOffset()) {
	    	notifyFlingFinished = true;
	        int dstX = scroller.getCurrX();
	        int currentY = getScrollY();
	        super.scrollTo(dstX, currentY);
	        postInvalidate();
	    } else if (notifyFlingFinished) {
	    	notifyFlingFinished = false;
	    	if (flingListener != null) {
	    		flingListener.onFlingFinished(getScrollX(), getScrollY());
	    	}
	    }
	}

	public boolean fling() {
		int minX = -leftScrollMargin;
		// Example: measured width 800, width 480, margins 20 and 30 give minX -20 and maxX 800 -
		// 480 + 30 = 350.
		int maxX = getMeasuredWidth() - getWidth() + rightScrollMargin;
		return fling(minX, maxX);
	}
	
	public boolean flingTo(int x) {
		boolean result = false;
		if (scrollable) {
			int y = getScrollY();
			int currentX = getScrollX();
			// The target x is not clamped, and startScroll uses the Scroller's default duration.
			int deltaX = x - currentX;
			isScrollMode = true;
			scroller.startScroll(currentX, y, deltaX, 0);
			invalidate();
			result = true;
		}
		return result;
	}
	
	/**
	 * Returns the direction of the tracked horizontal gesture and resets the
	 * motion detector.
	 */
	public FlingDirection getFlingDirection() {
		int velocityX = getVelocityX();
		return getFlingDirection(velocityX);
	}
	
	public boolean isScrollable() {
		return scrollable;
	}
	
	public boolean onInterceptTouchEvent(MotionEvent event) {
	    boolean consume = false;
	    int action = event.getAction();
	    if (MotionEvent.ACTION_DOWN == action) {
	    	// A touch-down stops a running fling but lets a flingTo animation continue.
	    	if (!isScrollMode) {
	    		stopScroll();
	    	}
	    	motionDetector.start(event);
	    	motionIntent = MotionIntent.UNKNOWN;
	    } else if (MotionEvent.ACTION_MOVE == action) {
	        // Events are classified only until the intent is known; returning true takes the
	        // gesture from the children, so its later events reach onTouchEvent.
	        if (MotionIntent.UNKNOWN == motionIntent) {
	        	motionDetector.addMotionEvent(event);
	        	motionIntent = motionDetector.detect();
	        	if (MotionIntent.HORIZONTAL_SCROLL == motionIntent) {
	        		// Baseline for the first delta in scrollInTouch.
	        		preX = (int) event.getX();
	        		consume = true;
	        	}
	        } 
	    } else if (MotionEvent.ACTION_UP == action) {
	    	motionDetector.reset();
	    }
	    return consume;
	}
	
	@Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int count = getChildCount();
        int childrenWidth = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            childrenWidth += child.getWidth();
        }
        
        boolean scrollable = false;
        // Example: two 300 px children with no margins in a 480 px layout give 600 > 480, so it is
        // scrollable.
        if (childrenWidth + leftScrollMargin + rightScrollMargin > getWidth()) {
            scrollable = true;
        }
        
        this.scrollable = scrollable;
        
        if (!scrollable) {
            // super.scrollTo is needed because the override ignores calls while not scrollable;
            // the content snaps back to the left margin.
            super.scrollTo(-leftScrollMargin, getScrollY());
        }
    }
	
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
	    if (scrollListener != null) {
	        scrollListener.onScrollChanged(l, t, oldl, oldt);
	    }
	};
	
	public boolean onTouchEvent(MotionEvent event) {
	    boolean consume = false;
	    // Without a detected horizontal scroll the event is left unhandled.
	    if (MotionIntent.HORIZONTAL_SCROLL == motionIntent) {
	    	int action = event.getAction();
		    if (MotionEvent.ACTION_MOVE == action) {
		        scrollInTouch(event);
		        motionDetector.addMotionEvent(event);
		    } else if (MotionEvent.ACTION_UP == action) {
		    	motionDetector.reset();
		    }
		    consume = true;
	    }
	    return consume;
	}

	public void scrollTo(int x, int y) {
	    if (scrollable) {
	        // Same range as fling(); a requested x outside it is pulled to the nearest end.
	        int max = getMeasuredWidth() - getWidth() + rightScrollMargin;
	        int min = -leftScrollMargin;
	        if (x < min) {
	            x = min;
	        } else if (x > max) {
	            x = max;
	        }
	        super.scrollTo(x, y);
	    }
    }
	
	public void setLeftScrollMargin(int leftMargin) {
		leftScrollMargin = leftMargin;
		// Applies the margin at once as blank space on the left; the right margin only widens the
		// range.
		super.scrollTo(-leftScrollMargin, getScrollY());
	}
	
	public void setOnFlingListener(OnFlingListener l) {
		flingListener = l;
	}
	
	public void setOnScrollListener(OnScrollListener l) {
	    scrollListener = l;
	}
	
	public void setRightScrollMargin(int rightMargin) {
		rightScrollMargin = rightMargin;
	}
}
