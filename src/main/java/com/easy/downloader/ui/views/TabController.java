/*
 * Turns a horizontal LinearLayout into a tab strip whose tabs are its children. onFinishInflate
 * stores each child's index in its tag and attaches one click listener. Both a click and
 * setSelectedIndex clear the previous child's selected state, select the new child, optionally
 * recolor text, and then report the new and previous index to the listener. Text colors can only
 * be configured when every child is a TextView.
 */
package com.easy.downloader.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TabController extends LinearLayout {
	public interface OnTabChangeListener {
		void onSelectedTabIndexChanged(int currentIndex, int preIndex);
	}

	private OnTabChangeListener mTabChangeListener;
	/**
	 * -1 means no tab selected; getChildAt(-1) returns null, so the first selection deselects
	 * nothing and reports preIndex -1.
	 */
	private int mSelectedIndex = -1;
	/**
	 * -1 as an ARGB int is opaque white, used if setTabTextColor is never called.
	 */
	private int mSelectedTextColor = -1;
	private int mDefaultTextColor = -1;
	private boolean mDisplaySelected = false;
	private boolean mTextColorSetable = true;

	public TabController(Context context) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
	}

	public TabController(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);
	}

	public void setOnTabChangeListener(OnTabChangeListener l) {
		mTabChangeListener = l;
	}

	public int getSelectedIndex() {
		return mSelectedIndex;
	}

	/**
	 * Nothing compares index with the current one, so re-selecting the same tab still notifies the
	 * listener, and an out-of-range index is stored and reported while no child changes.
	 */
	public void setSelectedIndex(int index) {
		int preIndex = mSelectedIndex;
		mSelectedIndex = index;
		View deselect = getChildAt(preIndex);
		if (deselect != null) {
			deselect.setSelected(false);
			// The cast assumes the children are TextViews when colored display is enabled.
			if (mDisplaySelected) {
				((TextView) deselect).setTextColor(mDefaultTextColor);
			}
		}
		View select = getChildAt(index);
		if (select != null) {
			select.setSelected(true);
			if (mDisplaySelected) {
				((TextView) select).setTextColor(mSelectedTextColor);
			}
		}
		if (mTabChangeListener != null) {
			mTabChangeListener.onSelectedTabIndexChanged(index, preIndex);
		}
	}

	/**
	 * Counts only VISIBLE children; INVISIBLE and GONE ones are excluded.
	 */
	protected int getVisibleChildCount() {
		int count = 0;
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i).getVisibility() == View.VISIBLE) {
				count++;
			}
		}
		return count;
	}

	protected void onFinishInflate() {
		super.onFinishInflate();
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
		    View view = getChildAt(i);
		    // A single non-TextView child makes setTabTextColor throw.
		    if (!(view instanceof TextView)) {
		        mTextColorSetable = false;
		    }
			// The index stored as tag is what tabClicked reads back; only children present at
			// inflation get a tag and listener.
			view.setTag(i);
			view.setOnClickListener(tabClicked);
		}
	}

	public View getTabItemAtIndex(int index) {
		return getChildAt(index);
	}

	public void setDisplaySelectedTextColor(boolean displaySelected) {
		mDisplaySelected = displaySelected;
	}

	public void setTabTextColor(int selectedColor, int defaultColor) {
		if (!mTextColorSetable) {
			throw new IllegalStateException(
					"text color can only be set in case the child view of the controller is a textview");
		}
		mSelectedTextColor = selectedColor;
		mDefaultTextColor = defaultColor;
	}

	private final OnClickListener tabClicked = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Unboxes the Integer tag set in onFinishInflate.
			int newIndex = (Integer) v.getTag();
			int preIndex = mSelectedIndex;
			View deselect = TabController.this.getChildAt(preIndex);
			if (deselect != null) {
				if (mDisplaySelected) {
					((TextView) deselect).setTextColor(mDefaultTextColor);
				}
				deselect.setSelected(false);
			}
			View select = TabController.this.getChildAt(newIndex);
			if (select != null) {
				if (mDisplaySelected) {
					((TextView) select).setTextColor(mSelectedTextColor);
				}
				select.setSelected(true);
			}
			// The index is stored only after both views are updated, and the listener then gets
			// the same arguments as from setSelectedIndex.
			mSelectedIndex = newIndex;
			if (mTabChangeListener != null) {
				mTabChangeListener.onSelectedTabIndexChanged(newIndex, preIndex);
			}
		}
	};
}
