package com.easy.remove.ads;

/**
 * What RemoveAdsUtil asks about the partner ("promote") package: its name from the remove-ads spec
 * that AppLaunchReceiver syncs, and whether the user took the dialog's offer to install it.
 */
public class RemoveAdsInterface {

	/**
	 * @return the partner package of the stored remove-ads spec, "" if none
	 */
	public static String getPromotePackageName() {
		return SdcardRemoveAdStore.getCachedRemoveAdsSpec();
	}

	public static void setPromotePackageInstalledFlag(boolean installed) {
		SdcardRemoveAdStore.setPromotePackageInstalledFlag(installed);
	}

	public static boolean isPromotePackageInstalledFrom2Easy() {
		return SdcardRemoveAdStore.getPromotePackageInstalledFlag();
	}
}
