/*
 * Shows an Android Menu as a panel at the bottom of the screen, with one IconMenuItemView per
 * item. The caller hands over the menu with setMenu, and may set the title color and divider,
 * before the dialog is first shown, because onCreate reads these values once when it builds the
 * views. A click, the Menu key or a touch outside closes the dialog. Each close calls
 * onPanelClosed on the Activity, and a click then calls onMenuItemSelected, so the context must be
 * an Activity.
 */
package com.file.explorer.ui.views.menu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.easy.downloader.util.Log;
import com.et.easy.download.R;
import com.file.explorer.util.DisplayManager;

import java.util.ArrayList;

public class MenuDialog extends Dialog {

	private static final String TAG = MenuDialog.class.getSimpleName();
	private Context mContext;
	private Menu mMenu;
	private int mFeatureId;
	private LinearLayout mLayout;
	/**
	 * Copied into each item view in initMenu; a change made after the dialog is created has no
	 * effect.
	 */
	private int mTitleColor = Color.WHITE;
	/**
	 * Only used when exactly two items are visible.
	 */
	private Drawable mDividerDrawable;

	public MenuDialog(Context context) {
		super(context, R.style.menudialog);

		// The transparent window background lets the bg_menu drawable set on the layout in
		// onCreate show as the panel.
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		mContext = context;
		// Cancelling by an outside touch goes through dismiss, so the Activity still gets
		// onPanelClosed.
		setCanceledOnTouchOutside(true);
	}

	public void setTitleColor(int color) {
		mTitleColor = color;
	}

	public void setDividerDrawable(Drawable drawable) {
		mDividerDrawable = drawable;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Built once per dialog instance, so the menu's state is captured at the first show.
		mLayout = new LinearLayout(mContext);
		mLayout.setBackgroundDrawable(mContext.getResources().getDrawable(
				R.drawable.bg_menu));
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		mLayout.setLayoutParams(lp);

		mLayout.setOrientation(LinearLayout.HORIZONTAL);
		initMenu();

		setContentView(mLayout);
		// Applied after setContentView, so the window spans the full screen width.
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		FrameLayout content = (FrameLayout) findViewById(android.R.id.content);
		// Removes the content frame's foreground overlay so nothing is drawn over the menu.
		content.setForeground(null);
	}

	/**
	 * Gives every item a view whose id is the item id, which lets the click listener look the item
	 * up again with findItem. Hidden items get views too, but only the indices stored in
	 * visibleView are added to the layout.
	 */
	private void initMenu() {
		if (null != mMenu) {
			int count = mMenu.size();
			IconMenuItemView[] views = new IconMenuItemView[count];
			ArrayList<Integer> visibleView = new ArrayList<Integer>(
					count);
			for (int i = 0; i < count; i++) {
				MenuItem item = mMenu.getItem(i);
				views[i] = new IconMenuItemView(mContext);
				views[i].setId(item.getItemId());
				views[i].setTitle(item.getTitle());
				views[i].setTitleColor(mTitleColor);
				views[i].setIcon(item.getIcon());
				views[i].setBackgroundDrawable(mContext.getResources()
						.getDrawable(R.drawable.fileview_selector));
				boolean visible = item.isVisible();
				if (visible) {
					visibleView.add(i);
				}
				views[i].setVisibility(visible ? View.VISIBLE : View.GONE);
				views[i].setEnabled(item.isEnabled());
				views[i].setOnClickListener(mMenuOnClickListener);

			}

			// add view
			if (visibleView.size() == 0) {
				// With no visible items the panel stays empty.
				return;
			} else if (visibleView.size() == 1) {
				// A single visible item fills the whole width.
				mLayout.addView(views[visibleView.get(0)],
						new ViewGroup.LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT));
			} else if (visibleView.size() == 2) {
				// Two items share the row equally through 0.5 weights; the divider, when there is
				// one, goes between them and is as wide as the drawable's intrinsic width.
				mLayout.setOrientation(LinearLayout.HORIZONTAL);
				mLayout.addView(views[visibleView.get(0)],
						new LinearLayout.LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.MATCH_PARENT, 0.5f));
				if (mDividerDrawable != null) {
					ImageView divider = new ImageView(mContext);
					LayoutParams dvparams = new LinearLayout.LayoutParams(
							mDividerDrawable.getIntrinsicWidth(),
							LayoutParams.MATCH_PARENT);
					dvparams.setMargins(0, 0, 0, 0);
					divider.setLayoutParams(dvparams);
					divider.setBackgroundDrawable(mDividerDrawable);
					mLayout.addView(divider);
				}
				mLayout.addView(views[visibleView.get(1)],
						new LinearLayout.LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.MATCH_PARENT, 0.5f));

			} else {

				// Three or more items are laid out in two rows, one above the other. Because the
				// size is at least 3, count1 is at least 1 and the divisions below are safe.
				mLayout.setOrientation(LinearLayout.VERTICAL);
				LinearLayout layout1 = new LinearLayout(mContext);
				layout1.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout layout2 = new LinearLayout(mContext);
				layout2.setOrientation(LinearLayout.HORIZONTAL);

				LinearLayout.LayoutParams params = new LayoutParams(
						LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT); // Control height of menu
				params.topMargin = DisplayManager.dipToPixel(5);
				params.bottomMargin = DisplayManager.dipToPixel(5);
				mLayout.addView(layout1, params);
				// The same params object gives both rows 5dp of margin above and below.
				mLayout.addView(layout2, params);

				// With 5 visible items, count1 = 2 and count2 = 3, so the top row holds indices 0
				// and 1 at 300dp/2 = 150dp each, and the bottom row holds 2 to 4 at 100dp each.
				int count1 = visibleView.size() / 2;
				int count2 = visibleView.size() - count1;

				LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				int width = DisplayManager.dipToPixel(300);
				Log.v(TAG, "width = " + width);
				params1.gravity = Gravity.CENTER;
				params1.width = width / count1;
				params2.gravity = Gravity.CENTER;
				params2.width = width / count2;
				for (int i = 0; i < visibleView.size(); i++) {
					LinearLayout layouttemp = layout1;
					LayoutParams paramstemp = params1;
					if (i >= count1) {
						layouttemp = layout2;
						paramstemp = params2;
					}

					layouttemp.addView(views[visibleView.get(i)], paramstemp);
				}
			}
		}
	}

	/**
	 * Must be called before the dialog is first shown, because initMenu reads the menu in
	 * onCreate.
	 */
	public void setMenu(int featureId, Menu menu) {
		mMenu = menu;
		mFeatureId = featureId;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// The Menu key closes the dialog instead of going on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			dismiss();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	public void dismiss() {
		// The Activity is told the panel closed on every dismissal, whatever caused it.
		super.dismiss();
		((Activity) mContext).onPanelClosed(mFeatureId, mMenu);
	}

	private View.OnClickListener mMenuOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Dismissing first means onPanelClosed reaches the Activity before onMenuItemSelected
			// does.
			dismiss();
			((Activity) mContext).onMenuItemSelected(mFeatureId,
					mMenu.findItem(view.getId()));
		}

	};
}
