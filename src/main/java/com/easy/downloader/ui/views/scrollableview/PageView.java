/*
 * A FrameLayout that is always measured to exactly pageWidth by pageHeight from setPageDimension,
 * ignoring what the parent offers. A full FrameLayout measure runs only when those dimensions
 * changed or its first child changed; otherwise only the remembered first child is measured again.
 * It reports every touch as handled and keeps a page number set by its owner.
 */
package com.easy.downloader.ui.views.scrollableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class PageView extends FrameLayout {
    private int pageWidth;
    private int pageHeight;
    private int pageNumber;
    private boolean dimensionChanged;
    private View child;

    public PageView(Context context) {
        super(context);
        init(context);
    }

    public PageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    private void init(Context context) {
    	setFocusable(true);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
    }
    
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	super.dispatchTouchEvent(ev);
    	// Returns true whatever the children do, so the parent keeps sending this view the rest of
    	// each gesture.
    	return true;
    };
    
    public int getPageNumber() {
        return pageNumber;
    }
    
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Parent specs are replaced; before setPageDimension both sizes are 0.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(pageWidth, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(pageHeight, MeasureSpec.EXACTLY);
        // A full measure runs if the size changed, the remembered child was removed, or a
        // different view is now first.
        if (dimensionChanged || (getChildCount() == 0 && child != null) || (child != getChildAt(0))) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            dimensionChanged = false;
            if (getChildCount() > 0) {
                child = getChildAt(0);
            } else {
                child = null;
            }
        } else {
            // Fast path: only the first child is measured again; any other children keep their
            // previous measurement.
            setMeasuredDimension(pageWidth, pageHeight);
            if (child != null) {
                child.measure(widthMeasureSpec, heightMeasureSpec);
            }
            return;
        }
        setMeasuredDimension(pageWidth, pageHeight);
        if (child != null) {
            child.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }
    
    public void setPageDimension(int width, int height) {
    	// Equal dimensions leave the flag untouched, so repeated calls do not force a full
    	// measure.
    	if (pageWidth != width || pageHeight != height) {
    		pageWidth = width;
        	pageHeight = height;
        	dimensionChanged = true;
    	}
    }
    
    public void setPageNumber(int pageNumber) {
    	this.pageNumber = pageNumber;
    }
}
