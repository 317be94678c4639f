/*
 * Shows one file list row by inflating the list_item_fileitem layout into this frame and keeping
 * references to its icon, title and check box. Callers fill the row with setIcon and setTitle and
 * switch selection mode with showCheckBox and hideCheckBox.
 */
package com.file.explorer.ui.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.et.easy.download.R;

public class FileView extends FrameLayout {

	private ImageView mIconView;
	private TextView mTitleView;
	private CheckBox mCheckBox;

	public FileView(Context context) {
		super(context);

		initView();
	}

	public FileView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView();
	}

	/**
	 * Both constructors call this. The findViewById lookups only work after the layout has been
	 * inflated into this view.
	 */
	private void initView() {

		setForegroundGravity(Gravity.CENTER);

		inflate(getContext(), R.layout.list_item_fileitem, this);

		mIconView = (ImageView) findViewById(R.id.icon);
		mTitleView = (TextView) findViewById(R.id.title);
		mCheckBox = (CheckBox) findViewById(R.id.checkBox);
	}

	public void setIcon(Drawable drawable) {
		mIconView.setImageDrawable(drawable);
	}

	public ImageView getIconView() {
		return mIconView;
	}

	public void setTitle(CharSequence title) {
		mTitleView.setText(title);
	}

	public void setTitleColor(int color) {
		mTitleView.setTextColor(color);
	}

	public void setTitleColor(ColorStateList color) {
		mTitleView.setTextColor(color);
	}

	/**
	 * Callers read or set the checked state through the returned view directly.
	 */
	public CheckBox getCheckBox() {
		return mCheckBox;
	}

	public void showCheckBox() {
		mCheckBox.setVisibility(VISIBLE);
	}

	/**
	 * GONE, unlike INVISIBLE, also frees the space the check box took up in the row.
	 */
	public void hideCheckBox() {
		mCheckBox.setVisibility(GONE);
	}
}
