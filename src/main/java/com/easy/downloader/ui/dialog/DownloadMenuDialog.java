/*
 * Shows a menu sheet at the bottom of the screen with five download entries: new task, settings,
 * help, exit and rating. The constructor positions a transparent window, stores an initial item
 * and the MainTab.OnMenuListener, and lets a touch outside cancel the menu. onCreate inflates the
 * layout, stretches it to full width and wires the entries. A click stores the matching
 * DOWNLOAD_MENU_ code, reports it through onClickConfirm and dismisses the menu.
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

public class DownloadMenuDialog  extends Dialog implements View.OnClickListener {	
	/**
	 * These numbers differ from BrowserMenuDialog's for entries with the same name. Help is 2 here
	 * but 3 there, and exit is 3 here but 4 there. The same number therefore means a different
	 * entry depending on which menu sent it.
	 */
	public static final int DOWNLOAD_MENU_NEW_TASK = 0;
	public static final int DOWNLOAD_MENU_SETTING = 1;
	public static final int DOWNLOAD_MENU_HELP = 2;
	public static final int DOWNLOAD_MENU_EXIT = 3;
	public static final int DOWNLOAD_MENU_RATING = 4;
	
	private MainTab.OnMenuListener mListener;
	
	/**
	 * Has no -1 default. The constructor always sets it, so it starts as the caller's item.
	 */
	private int mItem;
	
	public void setOnMenuListener(MainTab.OnMenuListener l){
		mListener = l;
	}
	
	public DownloadMenuDialog(Context context,int item,MainTab.OnMenuListener l) {
		super(context, R.style.menudialog);
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		setItem(item);
		setOnMenuListener(l);
		setCanceledOnTouchOutside(true);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_menu_layout);
		getWindow()
				.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);        
		 ((FrameLayout) findViewById(android.R.id.content))
                   .setForeground(null);
		setupViews();
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // The menu key dismisses and consumes the event, leaving result true. Every other key
        // falls through to Dialog's own handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                dismiss();
                break;
        default:
            result = super.onKeyDown(keyCode, event);
            break;
        }
        return result;
    }
	
	
	private void setupViews(){		
		findViewById(R.id.main_menu_newtask).setOnClickListener(this);
		findViewById(R.id.main_menu_settings).setOnClickListener(this);
		findViewById(R.id.main_menu_help).setOnClickListener(this);
		findViewById(R.id.main_menu_exit).setOnClickListener(this);
		findViewById(R.id.main_menu_rating).setOnClickListener(this);	
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_menu_newtask:
			mItem = DOWNLOAD_MENU_NEW_TASK;
			break;
		case R.id.main_menu_settings:
			mItem = DOWNLOAD_MENU_SETTING;
			break;
		case R.id.main_menu_rating:
			mItem = DOWNLOAD_MENU_RATING;
			break;
		case R.id.main_menu_help:
			mItem = DOWNLOAD_MENU_HELP;
			break;
		case R.id.main_menu_exit:
			mItem = DOWNLOAD_MENU_EXIT;
			break;
		default:
			break;
		}		
		// A listener must be set before any click, because it is called without a null check. An
		// unmatched view id reports the previous mItem again.
		mListener.onClickConfirm(mItem);
		dismiss();
	}

	public int getItem() {
		return mItem;
	}

	public void setItem(int item) {
		mItem = item;
	}
}
