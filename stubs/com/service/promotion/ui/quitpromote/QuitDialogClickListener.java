package com.service.promotion.ui.quitpromote;

/**
 * Stand-in for the promotion (ad) SDK's quit dialog callbacks, which no package registry serves.
 */
public interface QuitDialogClickListener {
	void onLeftBtnClick();

	void onMiddleReserveClick();

	void onRightBtnClick();

	void onCenterAdsReserveClick();
}
