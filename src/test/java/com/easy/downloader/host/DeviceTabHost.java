package com.easy.downloader.host;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowTabActivity;
import org.robolectric.shadows.ShadowTabHost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's part of a TabHost whose tabs hold activities, which Robolectric's TabHost leaves out:
 * as on a device, the first tab added becomes current, and selecting a tab starts its activity once
 * (with the TabActivity as its parent), shows its window inside the tab content, makes it the
 * TabActivity's current activity, pauses the one it replaces, and only then tells the listener. The
 * indicators sit in the TabWidget, and the TabActivity's TabHost is the one in its layout.
 */
@Implements(TabHost.class)
public class DeviceTabHost extends ShadowTabHost {
	@RealObject
	private TabHost mTabHost;
	private final List<TabHost.TabSpec> mSpecs = new ArrayList<TabHost.TabSpec>();
	private final Map<String, ActivityController<? extends Activity>> mStarted = new HashMap<String, ActivityController<? extends Activity>>();
	private int mCurrent = -1;

	@Implementation
	@Override
	protected void addTab(TabHost.TabSpec spec) {
		View indicator = ((ShadowTabSpec) Shadow.extract(spec)).getIndicatorAsView();
		ViewGroup.LayoutParams params = indicator == null ? null : indicator.getLayoutParams();
		super.addTab(spec);
		mSpecs.add(spec);
		TabWidget widget = getTabWidget();
		if (indicator != null && widget != null) {
			((ViewGroup) indicator.getParent()).removeView(indicator);
			indicator.setLayoutParams(params);
			widget.addView(indicator);
		}
		if (mCurrent == -1) {
			setCurrentTab(0);
		}
	}

	@Implementation
	@Override
	protected void setCurrentTabByTag(String tag) {
		for (int i = 0; i < mSpecs.size(); i++) {
			if (mSpecs.get(i).getTag().equals(tag)) {
				setCurrentTab(i);
			}
		}
	}

	@Implementation
	@Override
	protected void setCurrentTab(int index) {
		if (index < 0 || index >= mSpecs.size() || index == mCurrent) {
			return;
		}
		Activity host = (Activity) mTabHost.getContext();
		FrameLayout content = (FrameLayout) mTabHost.findViewById(android.R.id.tabcontent);
		if (mCurrent >= 0) {
			ActivityController<? extends Activity> old = mStarted.get(mSpecs.get(mCurrent).getTag());
			if (old != null) {
				old.pause();
				old.get().getWindow().getDecorView().setVisibility(View.GONE);
			}
		}
		mCurrent = index;
		TabHost.TabSpec spec = mSpecs.get(index);
		Intent intent = ((ShadowTabSpec) Shadow.extract(spec)).getContentAsIntent();
		ActivityController<? extends Activity> controller = mStarted.get(spec.getTag());
		if (controller == null && intent != null) {
			controller = Robolectric.buildActivity(activityClass(intent), intent);
			((ShadowActivity) Shadow.extract(controller.get())).setParent(host);
			controller.create().start().postCreate(null);
			mStarted.put(spec.getTag(), controller);
			content.addView(controller.get().getWindow().getDecorView(), new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		}
		if (controller != null) {
			controller.get().getWindow().getDecorView().setVisibility(View.VISIBLE);
			((ShadowActivityGroup) Shadow.extract(host)).setCurrentActivity(controller.get());
			controller.resume();
		}
		if (getTabWidget() != null) {
			getTabWidget().setCurrentTab(index);
		}
		super.setCurrentTab(index);
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Robolectric's TabActivity hands out a TabHost of its own; a device's gives the layout's. */
	@Implements(TabActivity.class)
	public static class DeviceTabActivity extends ShadowTabActivity {
		@RealObject
		private TabActivity mActivity;

		@Implementation
		@Override
		protected TabHost getTabHost() {
			return (TabHost) mActivity.findViewById(android.R.id.tabhost);
		}
	}
}
