/*
 * Abstract fragment base that makes every tab subclass handle key-down events itself.
 */
package com.easy.downloader.ui.fragment;

import android.view.KeyEvent;

public abstract class BaseTabFragment extends BaseFragment {
	public abstract boolean onKeyDown(int keyCode, KeyEvent event);

}
