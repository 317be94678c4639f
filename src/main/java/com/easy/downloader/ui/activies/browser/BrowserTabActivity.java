/*
 * Hosts two tabs in a ViewPager labelled by a TabPageIndicator: the bookmark fragment at position
 * 0 and the history fragment at every other position. While the history tab is showing, the menu
 * key toggles a HistoryMenuDialog. Confirming that menu opens HistoryClearConfirmDialog, and
 * confirming that clears all history through BookmarkManager. The menu dialog is created once and
 * then reused for every later show.
 */
package com.easy.downloader.ui.activies.browser;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.easy.downloader.model.BookmarkManager;
import com.easy.downloader.ui.activies.BaseFragmentActivity;
import com.easy.downloader.ui.dialog.HistoryClearConfirmDialog;
import com.easy.downloader.ui.dialog.HistoryMenuDialog;
import com.et.easy.download.R;
import com.viewpagerindicator.TabPageIndicator;

public class BrowserTabActivity extends BaseFragmentActivity {

	private ViewPager pager;
	private TabPageIndicator indicator;
	private static int INDEX_TAB_BOOKMARK = 0;
	/**
	 * Must match the position getItem maps to the history fragment; that is any position other
	 * than 0, and with two titles it is 1.
	 */
	private static int INDEX_TAB_HISTORY = 1;
	private HistoryMenuDialog mHistoryMenuDialog;
	/**
	 * Clears the whole history and returns true; nothing here refreshes the history list
	 * afterwards.
	 */
	private HistoryClearConfirmDialog.OnClearHistoryListener mClearHistoryListenr = new HistoryClearConfirmDialog.OnClearHistoryListener() {

		@Override
		public boolean onClickConfirm() {
			BookmarkManager.getInstance().clearHistory();
			return true;
		}
	};
	private HistoryMenuDialog.OnHistoryMenuListener mHistoryMenuListener = new HistoryMenuDialog.OnHistoryMenuListener() {

		@Override
		public boolean onClickConfirm() {
			HistoryClearConfirmDialog.showDialog(BrowserTabActivity.this, R.style.main_menu, mClearHistoryListenr);
			return true;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browser_tab_main);
		initTabs(INDEX_TAB_BOOKMARK);
	}

	private void initTabs(int tabIndex) {
		pager = (ViewPager) findViewById(R.id.pager);
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		String[] tabs = new String[]{getString(R.string.broswer_bookmark), getString(R.string.broswer_history)};
		// The length of the titles array sets the page count, and its order must match getItem:
		// title 0 is bookmarks and title 1 is history.
		pager.setAdapter(new DownloadFragmentPagerAdapter(getSupportFragmentManager(), tabs));
		indicator.setViewPager(pager);
	}

	class DownloadFragmentPagerAdapter extends FragmentPagerAdapter {

		private final String[] tabs;

		public DownloadFragmentPagerAdapter(FragmentManager fm, String[] tabs) {
			super(fm);
			// A null titles array falls back to the same two titles used by initTabs.
			this.tabs = tabs == null ? new String[]{getString(R.string.broswer_bookmark),
					getString(R.string.broswer_history)} : tabs;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment;
			// Fragment.instantiate builds a new instance by class name. FragmentPagerAdapter calls
			// getItem only when it holds no fragment for that position yet.
			if (position == 0) {
				fragment = Fragment.instantiate(BrowserTabActivity.this, BrowserBookmarkFragment.class.getName());
			}
			else
			{
				fragment = Fragment.instantiate(BrowserTabActivity.this, BrowserHistoryFragment.class.getName());
			}
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabs[position];
		}

		@Override
		public int getCount() {
			return tabs.length;
		}

	}

	/**
	 * Shows the history menu when the menu key is pressed on the history tab.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumed only for a menu key-down while the history page is current; all other keys, and
		// the menu key on the bookmark tab, go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN && pager.getCurrentItem() == INDEX_TAB_HISTORY) {
			showHistoryMenu();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Hide history main menu
	 * 
	 * @return true if the menu was showing and has been hidden
	 */
	private boolean hideHistoryMenu() {
		boolean isHideExcute = false;
		// If menu is displayed, hide the menu and return.
		if (mHistoryMenuDialog != null && mHistoryMenuDialog.isShowing()) {
			mHistoryMenuDialog.dismiss();
			isHideExcute = true;
		}
		return isHideExcute;
	}

	/**
	 * show history menu
	 */
	private void showHistoryMenu() {
		// Works as a toggle: if hideHistoryMenu dismissed a visible menu, it stops there.
		// Otherwise it creates the dialog on first use and shows it.
		if (!hideHistoryMenu()) {
			if (mHistoryMenuDialog == null) {
				mHistoryMenuDialog = new HistoryMenuDialog(this, mHistoryMenuListener);
			}
			mHistoryMenuDialog.show();
		}
	}

}
