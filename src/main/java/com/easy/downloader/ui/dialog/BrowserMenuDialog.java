/*
 * Shows a menu sheet at the bottom of the screen with six browser entries: new task, settings,
 * bookmark, help, exit and rating. The constructor positions the window, stores an initial item
 * and the MainTab.OnMenuListener, and lets a touch outside cancel the menu. onCreate inflates the
 * layout, stretches it to full width and wires every entry to onClick. A click records the
 * matching BROWSER_MENU_ code in mItem, reports it through onClickConfirm and dismisses the menu.
 */
package com.easy.downloader.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;

import com.easy.downloader.ui.activies.MainTab;
import com.et.easy.download.R;

public class BrowserMenuDialog extends Dialog implements View.OnClickListener {

	public static final int BROWSER_MENU_NEW_TASK = 0;
	public static final int BROWSER_MENU_SETTINGS = 1;
	public static final int BROWSER_MENU_BOOKMARK = 2;
	public static final int BROWSER_MENU_HELP = 3;
	public static final int BROWSER_MENU_EXIT = 4;
	public static final int BROWSER_MENU_RATING = 5;

	private MainTab.OnMenuListener mListener;

	private int mItem = -1;

	public void setOnMenuListener(MainTab.OnMenuListener l) {
		mListener = l;
	}

	public BrowserMenuDialog(Context context, int item, MainTab.OnMenuListener l) {
		super(context, R.style.menudialog);
		getWindow().setGravity(Gravity.BOTTOM);
		// A transparent window background lets only the layout's own background show.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		setItem(item);
		setOnMenuListener(l);
		setCanceledOnTouchOutside(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browser_menu_layout);
		// Sets full width with height fitted to the content, so the sheet spans the bottom edge.
		// Clearing the content frame's foreground removes any overlay the theme would draw on top
		// of the menu.
		getWindow()
				.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		((FrameLayout) findViewById(android.R.id.content))
				.setForeground(null);
		setupViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// The menu key closes an open menu and consumes the event, so onClickConfirm is not called
		// and result stays true.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			dismiss();
			return result;
		}
		result = super.onKeyDown(keyCode, event);
		return result;
	}

	private void setupViews() {
		findViewById(R.id.browser_menu_newtask).setOnClickListener(this);
		findViewById(R.id.browser_menu_settings).setOnClickListener(this);
		findViewById(R.id.browser_menu_bookmark).setOnClickListener(this);
		findViewById(R.id.browser_menu_help).setOnClickListener(this);
		findViewById(R.id.browser_menu_exit).setOnClickListener(this);
		findViewById(R.id.browser_menu_rating).setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.browser_menu_newtask:
			mItem = BROWSER_MENU_NEW_TASK;
			break;
		case R.id.browser_menu_settings:
			mItem = BROWSER_MENU_SETTINGS;
			break;
		case R.id.browser_menu_bookmark:
			mItem = BROWSER_MENU_BOOKMARK;
			break;
		case R.id.browser_menu_rating:
			mItem = BROWSER_MENU_RATING;
			break;
		case R.id.browser_menu_help:
			mItem = BROWSER_MENU_HELP;
			break;
		case R.id.browser_menu_exit:
			mItem = BROWSER_MENU_EXIT;
			break;
		default:
			break;
		}
		// A listener must be set before any click, because it is called without a null check. An
		// unrecognised view id leaves mItem unchanged, so the previous value is reported.
		mListener.onClickConfirm(mItem);
		dismiss();
	}

	/**
	 * Returns the last clicked code. If nothing has been clicked, it returns the item passed to
	 * the constructor, which replaces the initial -1.
	 */
	public int getItem() {
		return mItem;
	}

	public void setItem(int item) {
		mItem = item;
	}

}
