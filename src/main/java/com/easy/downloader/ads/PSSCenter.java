/*
 * Wraps the promotion SDK for the downloader with static methods that hold no state of their own.
 * The application calls onAppCreate at start-up to set up the tracker, icons and debug flags. An
 * activity calls startPSService to start the SDK service and announce the launch. On exit, the
 * main tab shows a quit dialog whose buttons finish the tab, open the SDK's top-app view or open a
 * fixed web page.
 */
package com.easy.downloader.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.easy.downloader.ui.activies.MainTab;
import com.easy.platform.util.apk.ApkUtil;
import com.easy.platform.util.log.LogHelper;
import com.et.easy.download.R;
import com.service.promotion.SDKPlatform;
import com.service.promotion.service.PSServicesHelper;
import com.service.promotion.ui.quitpromote.NormalQuitDialog;
import com.service.promotion.ui.quitpromote.QuitDialogClickListener;
import com.service.promotion.util.tracker.PromotionTrackerHelper;

public class PSSCenter {
	private static final String NEUTRAL_URL = "http://m.portal-site.example";

	public static void onAppCreate(Context ctx) {

		// The tracker is set up first, and appInit then receives the launcher icon and the default
		// image for the quit-dialog ad.
		PromotionTrackerHelper.init(ctx,true);

		PSServicesHelper.appInit(R.drawable.ic_launcher,
				R.drawable.ps_quit_promote_default_ad);

		SDKPlatform.setDebug(false);
		LogHelper.setDebug(false);
		PSServicesHelper.setUseDophinTopApp(false);
	}

	public static void startPSService(Activity activity) {
		PSServicesHelper.start(activity);

		// The broadcast carries this app's package name under keyExtraContent, so a receiver of
		// USER_LAUNCH_APP can tell which app was opened.
		Intent intent = new Intent("com.promotion.action.USER_LAUNCH_APP");
		intent.putExtra("keyExtraContent", ApkUtil.getPackageName(activity.getApplicationContext()));
		activity.sendBroadcast(intent);
	}

	public static void handleTopAppClick(Activity context, String themeType, boolean force_subwindow) {
		// The theme is set first because the click handler receives only the activity and the
		// subwindow flag.
		PSServicesHelper.setTopAppThemeType(themeType);
		PSServicesHelper.handleTopAppClickEvent(context, force_subwindow);
	}

	/**
	 * Resources come from an adapter that resolves texts and colours through this activity, and a
	 * listener maps each button to an action on the same MainTab.
	 */
	public static void showPSQuitDialog(final MainTab activity) {
		NormalQuitDialog dialog = new NormalQuitDialog(activity,
				new NormalQuitDialog.NormalQuitDialogResourceAdapter() {

					@Override
					public boolean outsidecancelable() {
						return true;
					}

					@Override
					public int getTitleBgResId() {
						return R.drawable.ps_quit_promote_title_bg;
					}
					
					@Override
					public int getTextColor(){
						return activity.getResources().getColor(R.color.ps_text_color);
					}
					
					@Override
					public int getMiddleBtnTextColor(){
						return activity.getResources().getColor(R.color.ps_middle_btn_text_color);
					}

					@Override
					public String getRightButtonText() {
						return activity.getString(R.string.ps_right_btn_text);
					}

					@Override
					public int getRightButtonBgResId() {
						return R.drawable.ps_quit_promote_right_btn;
					}

					@Override
					public String getMiddleButtonText() {
						return null;
					}
					
					@Override
					public String getMiddleButtonReserveText() {
						return activity.getString(R.string.ps_middle_btn_reserve_text);
					}
					
					@Override
					public int getMiddleButtonReserveBgResId(){
						return R.drawable.ps_quit_promote_middle_btn;
					}

					@Override
					public int getMiddleButtonBgResId() {
						return R.drawable.ps_quit_promote_middle_btn;
					}

					@Override
					public String getLeftButtonText() {
						return activity.getString(R.string.ps_left_btn_text);
					}

					@Override
					public int getLeftButtonBgResId() {
						return R.drawable.ps_quit_promote_left_btn;
					}

					@Override
					public int getDefaultAdResourceId() {
						return R.drawable.ps_quit_promote_default_ad;
					}

					@Override
					public int getCenterAdBgResId() {
						return R.drawable.ps_quit_promote_middle_bg;
					}

					@Override
					public boolean cancelable() {
						return true;
					}
				}, new QuitDialogClickListener() {

					@Override
					public void onRightBtnClick() {
						// The right button passes true to finishMain and then minimises the app,
						// while the left button passes false and does not minimise.
						activity.finishMain(true);
						com.easy.platform.util.apk.ApkUtil
								.minimizeApplication(activity);
					}

					@Override
					public void onMiddleReserveClick() {
						// The reserve middle button reuses handleTopAppClick with the black theme,
						// the same theme the default catalog home page asks for.
						PSSCenter.handleTopAppClick(activity,
								"black", false);
					}

					@Override
					public void onLeftBtnClick() {
						activity.finishMain(false);
					}

					@Override
					public void onCenterAdsReserveClick() {
						PSSCenter.openLink(activity, NEUTRAL_URL);
					}
				});
		dialog.show();
	}

	public static void openLink(Context activity, String url) {
		// A null or empty URL is ignored, so callers may pass an unchecked value.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		// Any exception while starting the viewer, such as no installed app that can open the
		// link, is printed and swallowed.
		try {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
