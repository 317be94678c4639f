/*
 * Decides when to show a dialog that offers ad removal in return for installing a promoted
 * package, and reports whether ads are removed. ShowRemoveAdsDialog first broadcasts the launch
 * action so AppLaunchReceiver can sync the spec, then reads the promoted package name from
 * RemoveAdsInterface into the static mPackageNameString, which the dialog and isRemoveAds reuse.
 * Counters in the remove_ads preferences skip the first two calls and cap the dialog at three
 * showings, and the Never button stops it for good. isRemoveAds is true once the promoted package
 * is installed and its name was saved earlier or RemoveAdsInterface reports it installed from this
 * app.
 */
package com.easy.remove.ads;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.et.easy.download.R;
import com.easy.platform.util.apk.ApkUtil;

public class RemoveAdsUtil {
    private static final String REMOVE_ADS_PRE_FILE = "remove_ads";
    private static final String PROMOTE_PACKAGE_NAME = "package_name";
    private static final String NEVER_SHOW="never_show";
    private static final String LUANCH_TIMES="luanch_times";
    private static final String DIALOG_TITLE="Reward of ads-remove";
    private static final String DIALOG_MESSAGE="Sample Team recommends Trustgo, a trustworthy &antivirus app to protect your phone safely. As a reward for your installing, all banner ads in Sample apps will be removed.";
    private static final String DIALOG_BUTTON_CANCEL="Cancel";
    private static final String DIALOG_BUTTON_OK="OK";
    private static final String DIALOG_BUTTON_NEVER="Never";
    private static final String DIALOG_SHOW_NUMS="show_nums";
    /**
     * Only this exact value in NEVER_SHOW suppresses the dialog; the default 0 and any other
     * stored value allow it.
     */
    private static final int DISABLE_FLAG=0x1234;
    /**
     * Static cache of the promoted package name, empty until ShowRemoveAdsDialog runs in this
     * process.
     */
    private static String mPackageNameString="";
    public static boolean ShowRemoveAdsDialog(final Context context){
    		boolean result=false;
    		// setPackage limits delivery to receivers in the package ApkUtil.getPackageName
    		// returns; sendBroadcast does not wait for the receiver, so the name read next may
    		// come from an earlier sync.
    		Intent intent = new Intent(AppLaunchReceiver.ACTION_LAUNCH_APP);
            intent.setPackage(ApkUtil.getPackageName(context));
            context.sendBroadcast(intent);
            mPackageNameString=RemoveAdsInterface.getPromotePackageName();
            if(!TextUtils.isEmpty(mPackageNameString)){
            	SharedPreferences mPreferences=context.getSharedPreferences(REMOVE_ADS_PRE_FILE,Context.MODE_PRIVATE);
            	int lunach_times=mPreferences.getInt(LUANCH_TIMES, 0);
            	// The first two calls only count (0 to 1, then 1 to 2); from the third call with a
            	// package name, the code moves on to the dialog checks.
            	if(lunach_times<2){
            		lunach_times++;
            		mPreferences.edit().putInt(LUANCH_TIMES, lunach_times).commit();
            	}
            	else{
            		int disable_sign=mPreferences.getInt(NEVER_SHOW, 0);
            		if(disable_sign==DISABLE_FLAG){
            			return false;
            		}
            		// The dialog is shown at most three times across launches, and never while the
            		// promoted package is already installed.
            		int nums=mPreferences.getInt(DIALOG_SHOW_NUMS, 0);
            		if(nums<3&&!isPackageInstalled(context,mPackageNameString)){
            				nums++;
            				mPreferences.edit().putInt(DIALOG_SHOW_NUMS, nums).commit();
            				showRemoveAdsDialog(context);
            				result=true;
            		}
            	}
            }
            return result;
    }
    private static void showRemoveAdsDialog(final Context context){
 		
 	    // The positive slot carries the Cancel label and only dismisses; the negative slot carries
 	    // OK and opens the store page.
 	    new AlertDialog.Builder(context)
 	    .setIcon( R.drawable.ic_launcher)
 	    .setTitle(DIALOG_TITLE)
 	    .setMessage(DIALOG_MESSAGE)
 	    .setPositiveButton(DIALOG_BUTTON_CANCEL, null)
 	    .setNegativeButton(DIALOG_BUTTON_OK, new DialogInterface.OnClickListener(){
 		    @Override
			public void onClick(DialogInterface dialog,int which) {
 		    		getPackage(context);
 		    		// The flag is set as soon as OK is tapped, whether or not the store page
 		    		// opened or the install takes place.
 		    		RemoveAdsInterface.setPromotePackageInstalledFlag(true);
 		    }
 	    }
 	    )
 	    .setNeutralButton(DIALOG_BUTTON_NEVER, new DialogInterface.OnClickListener(){
 		    @Override
			public void onClick(DialogInterface d,int w) {
 		    	SharedPreferences mPreferences=context.getSharedPreferences(REMOVE_ADS_PRE_FILE,Context.MODE_PRIVATE);
 		    		// Stored permanently; ShowRemoveAdsDialog checks it before counting showings.
 		    		mPreferences.edit().putInt(NEVER_SHOW, DISABLE_FLAG).commit();
 		    }
 	    	}
 	    )
 	    .create()
 	    .show();
    }
    public static boolean isRemoveAds(Context context){
    		boolean result=false;
    		// Falls back to the saved name when the static cache is empty, such as before
    		// ShowRemoveAdsDialog has run in this process.
    		String packageName=mPackageNameString;
    		SharedPreferences mPreferences=context.getSharedPreferences(REMOVE_ADS_PRE_FILE,Context.MODE_PRIVATE);
    		if(TextUtils.isEmpty(packageName)){
    			packageName=mPreferences.getString(PROMOTE_PACKAGE_NAME, "");
    			if(TextUtils.isEmpty(packageName)){
    				return result;
    			}
    		}
    		if(isPackageInstalled(context, packageName)){
    			// A name saved in preferences on an earlier call is enough to report ads removed.
    			packageName=mPreferences.getString(PROMOTE_PACKAGE_NAME, "");
    			if(!TextUtils.isEmpty(packageName)){
    				result= true;
    			}else if(RemoveAdsInterface.isPromotePackageInstalledFrom2Easy()){
    				if(TextUtils.isEmpty(packageName)){
    					packageName=mPackageNameString;
    					mPreferences.edit().putString(PROMOTE_PACKAGE_NAME, packageName).commit();
                	}
                	result= true;
    			}
    		}
    		return result;
    }
    private static void getPackage(final Context context){
        // If no activity handles the market URI, the ActivityNotFoundException is swallowed and
        // nothing opens.
        Uri marketUri = Uri.parse("market://details?id=" + mPackageNameString);
        Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        try {
		   context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }
    private static boolean isPackageInstalled(Context context, String pckgName) {
        final PackageManager packageManager = context.getPackageManager();
        // The initial true is always overwritten: a returned info object gives true, and
        // NameNotFoundException gives false.
        boolean packageFound = true;
        try {
            PackageInfo pkgInfo = packageManager.getPackageInfo(pckgName, 0);
            packageFound = (pkgInfo != null);
        } catch (PackageManager.NameNotFoundException e) {
            packageFound = false;
        }
        return packageFound;
    }
}
