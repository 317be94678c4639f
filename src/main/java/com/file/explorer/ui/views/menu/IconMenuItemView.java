/*
 * Builds a menu cell in code as a vertical, centered LinearLayout holding an image view and a
 * single-line white title. The owner sets the icon, text and color after construction.
 */
package com.file.explorer.ui.views.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.file.explorer.util.DisplayManager;

/**
 * 显示一个图标，图标下面是一个标题
 */
public class IconMenuItemView extends LinearLayout {

	private ImageView mIcon;
	private TextView mTitle;
	private LayoutParams mParams;

	public IconMenuItemView(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER);

		// A single LayoutParams object is shared by both children, so the icon and the title each
		// get 3dp of margin above and below.
		int margin = DisplayManager.dipToPixel(3);
		mParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		mParams.gravity = Gravity.CENTER;
		mParams.topMargin = margin;
		mParams.bottomMargin = margin;

		mIcon = new ImageView(context);
		mIcon.setScaleType(ImageView.ScaleType.CENTER);

		mTitle = new TextView(context);
		mTitle.setTextColor(Color.WHITE);
		mTitle.setSingleLine();
		mTitle.setGravity(Gravity.CENTER);

		addView(mIcon, mParams);
		addView(mTitle, mParams);

		// Makes the cell clickable, so a background selector set on it reacts to presses and click
		// listeners fire.
		setClickable(true);
	}

	public void setIcon(Drawable drawable) {
		mIcon.setImageDrawable(drawable);
	}

	public void setTitle(CharSequence text) {
		mTitle.setText(text);
	}

	public void setTitleColor(int color) {
		mTitle.setTextColor(color);
	}

}
