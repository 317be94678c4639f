/*
 * An abstract activity base that keeps every created instance in one static list, so
 * finishAllActivies can finish them all and then kill the process. The rest is helpers. Static
 * ones read package info, open the browser, store page, share sheet, another app's launcher or the
 * settings details screen, and test platform levels. Instance ones turn resource names into IDs
 * through getIdentifier and load drawables, colors, strings and plurals by name. onStart and
 * onStop call a paired session start and end hook.
 */
package com.easy.downloader.crashreport;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.easy.downloader.util.FlurryUtils;

import java.util.ArrayList;

/**
 * {@link BaseActivity} is base class for all Activity who extends
 * {@link Activity},it provides some useful method to manager application.
 * <p/>
 * If all Activity extends this BaseActivity,it will be easy for us to finish an
 * application.
 */
public abstract class BaseActivity extends Activity {

	private final String TAG = BaseActivity.class.getSimpleName();

	private static final String TYPE_TEXT_PLAIN = "text/plain";

	/**
	 * Shared by every subclass: created lazily in addInstances, filled in onCreate, shrunk in
	 * onDestroy and set to null by finishAllActivies.
	 */
	private static ArrayList<Activity> sInstances;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Leaves the window with no background drawable, so the content view must paint the whole
		// window itself.
		getWindow().setBackgroundDrawable(null);
		addInstances(this);
	}

	private void addInstances(Activity activity) {
		if (sInstances == null) {
			sInstances = new ArrayList<Activity>();
		}
		sInstances.add(activity);
	}

	/**
	 * Get application version code
	 */
	public static int getVersionCode(Context context) {
		PackageManager packageManager = context.getPackageManager();
		// Returned unchanged when the package lookup throws NameNotFoundException.
		int versionCode = -1;
		String packageName = context.getPackageName();
		try {
			PackageInfo packInfo = packageManager
					.getPackageInfo(packageName, 0);
			versionCode = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		} finally {
			System.gc();
		}
		return versionCode;
	}

	/**
	 * open the default browser by the provided url
	 */
	public static void openBrowser(Context context, String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			// FLAG_ACTIVITY_NEW_TASK lets a non-activity context, such as an application context,
			// start the activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Get application version name
	 */
	public static String getVersionName(Context context) {
		PackageManager packageManager = context.getPackageManager();
		String versionName = "";
		String packageName = context.getPackageName();
		try {
			PackageInfo packInfo = packageManager
					.getPackageInfo(packageName, 0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		} finally {
			System.gc();
		}
		return versionName;
	}

	/**
	 * open the app detail info by the package name
	 */
	public static void openMarketDetails(Context context) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Builds the store URI from the running package's own name, so each app built on this
			// class opens its own page.
			intent.setData(Uri.parse("market://details?id="
					+ context.getPackageName()));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Share app to others
	 * 
	 * @param context
	 *            The context need to implemente interface
	 *            "android.content.Context"
	 */
	public static void shareApp(Context context, String title, String extraText) {
		try {
			Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			shareIntent.setType(TYPE_TEXT_PLAIN);
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
			shareIntent.putExtra(Intent.EXTRA_TEXT, extraText);
			shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Subject and text go to whichever app the user picks; a device with no ACTION_SEND
			// handler lands in the catch below.
			context.startActivity(shareIntent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Get Application name by its package name.
	 */
	public static String getAppName(Context context, String packageName) {
		String appName = "";
		final PackageManager packageManager = context.getPackageManager();
		ApplicationInfo applicationInfo;

		try {
			applicationInfo = packageManager.getApplicationInfo(packageName, 0);
			appName = applicationInfo.loadLabel(packageManager).toString();
			// On NameNotFoundException the empty string set above is returned instead.
			return appName;
		} catch (final PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} finally {
			System.gc();
		}
		return appName;
	}

	/**
	 * Get Application logo by its package name.
	 */
	public static Drawable getAppIcon(Context context, String packageName) {
		final PackageManager pm = context.getPackageManager();
		Drawable icon = null;
		try {
			ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
			// icon stays null when the package is not installed.
			icon = appInfo.loadIcon(pm);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} finally {
			System.gc();
		}
		return icon;
	}

	@Override
	protected void onDestroy() {
		// The activity is removed from the shared list before the platform's onDestroy runs.
		removeThisInstance();
		System.gc();
		super.onDestroy();
	}

	/**
	 * remove this instance from application instances,and finish it
	 */
	public void removeThisInstance() {
		if (sInstances != null) {
			int index = sInstances.indexOf(this);
			Activity activity = sInstances.remove(index);
			activity.finish();
		}
	}

	/**
	 * finish all active activity in this application, for more details please
	 * see {@link #sInstances}
	 */
	public static void finishAllActivies() {
		if (sInstances != null) {
			// finish only queues destruction, so the list is not shortened while this loop runs
			// and the size read once stays valid.
			int number = sInstances.size();
			if (number > 0) {
				for (int i = 0; i < number; i++) {
					Activity activity = sInstances.get(i);
					activity.finish();
				}
				sInstances.clear();
			}
			// The list is nulled before the kill, so any removeThisInstance that still runs skips
			// its work; if no instance was ever created, this method does nothing at all.
			sInstances = null;
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	/**
	 * start the launcher activity of the app with the specified packageName
	 */
	public static void switchToAppLauncher(Context context, String packageName) {
		try {
			final PackageManager packageManager = context.getPackageManager();
			Intent intent = null;
			// Null when the package has no launcher activity, in which case nothing is started.
			intent = packageManager.getLaunchIntentForPackage(packageName);
			if (intent != null) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean isFroyoOrLater() {
		boolean IsFroyo = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			IsFroyo = true;
		}
		return IsFroyo;
	}

	public static boolean isGingerbreadOrlater() {
		boolean IsGingerbread = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			IsGingerbread = true;
		}
		return IsGingerbread;
	}

	public static boolean isHoneyOrlater() {
		boolean IsHoney = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			IsHoney = true;
		}
		return IsHoney;
	}

	public static void showAppDetail(Context context, String packageName) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			String SYSTEM_APP_ACTION = "com.android.settings.ApplicationPkgName";
			// The settings details screen is addressed by level: API 9 and later take a URI such
			// as package:<name>, API 8 takes the "pkg" extra, and older levels take the extra
			// named by SYSTEM_APP_ACTION.
			if (isGingerbreadOrlater()) {
				intent.setClassName("com.android.settings",
						"com.android.settings.applications.InstalledAppDetails");
				Uri uri = Uri.fromParts("package", packageName, null);
				intent.setData(uri);
			} else if (isFroyoOrLater()) {
				intent.setClassName("com.android.settings",
						"com.android.settings.InstalledAppDetails");
				intent.putExtra("pkg", packageName);
			} else {
				ComponentName comp = ComponentName
						.unflattenFromString("com.android.settings/.InstalledAppDetails");
				intent.setComponent(comp);
				intent.putExtra(SYSTEM_APP_ACTION, packageName);
			}
			// Any failure, such as a missing settings component, is printed and ignored.
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int findColorIdByName(String res) {
		// An unknown name makes getIdentifier return 0; the -1 default remains only if the lookup
		// throws.
		int colorId = -1;
		try {
			colorId = this.getResources().getIdentifier(res, "color",
					getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Color resource '" + res
					+ "' not found,please be sure it is exist !");
		}
		return colorId;
	}

	public int findDrawableIdByName(String res) {
		// Same lookup as findColorIdByName, with resource type "drawable".
		int drawableId = -1;
		try {
			drawableId = this.getResources().getIdentifier(res, "drawable",
					getPackageName());

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG,
					"Drawable resource '" + res
							+ "' not found,please be sure this drawable is in drawable file");
		}
		return drawableId;
	}

	public int findLayoutIdByName(String layoutName) {
		int id = -1;
		try {
			id = this.getResources().getIdentifier(layoutName, "layout",
					getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Layout resource '" + layoutName
					+ ".xml' not found,please be sure it has been add"
					+ " to your layout folder!");
		}
		return id;
	}

	public int findPluralsId(String pluralName) {
		int id = -1;
		try {
			id = this.getResources().getIdentifier(pluralName, "plurals",
					getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Plurals resource '" + pluralName
					+ "' not found,please be sure it has been add"
					+ " to string files!");
		}
		return id;
	}

	public int findStringIdByName(String stringName) {
		int id = -1;
		try {
			id = this.getResources().getIdentifier(stringName, "string",
					getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "String resource '" + stringName
					+ "' not found,please be sure this string is in"
					+ " strings.xml file");
		}
		return id;
	}

	public View findViewByName(String viewName) {
		int viewId = findViewIdByName(viewName);
		// The name is resolved as an "id" resource first, then that ID is searched for in the
		// current content view.
		return findViewById(viewId);
	}

	public int findViewIdByName(String viewName) {
		int viewId = -1;
		try {
			viewId = this.getResources().getIdentifier(viewName, "id",
					getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Component resource '" + viewName
					+ "' not found,please be sure this component is in"
					+ " your layout file");
		}
		return viewId;
	}

	public Drawable getDrawable(String resource) {
		// A name that resolves to 0 makes Resources.getDrawable throw NotFoundException.
		return this.getResources().getDrawable(
				findDrawableIdByName(resource));
	}

	public int getColor(String resource) {
		return this.getResources().getColor(findColorIdByName(resource));
	}

	public String getQuantityString(String resource, int quantity,
			Object... formatArgs) {
		// The plural form is picked from quantity, e.g. 1 selects the "one" form in English, and
		// formatArgs fill its placeholders.
		return this.getResources().getQuantityString(
				findPluralsId(resource), quantity, formatArgs);
	}

	public String getString(String resource) {
		// The call resolves to the platform's getString(int), chosen by argument type, so it does
		// not recurse.
		return getString(findStringIdByName(resource));
	}

	public String getString(String resource, Object... formatArgs) {
		String result = getString(findStringIdByName(resource));
		// Formatting uses the default locale; e.g. "%d files" with 3 gives "3 files".
		return String.format(result, formatArgs);
	}

	public CharSequence getText(String resource) {
		int textId = findStringIdByName(resource);
		return getText(textId);
	}

	/**
	 * Reads the named int array of R.styleable. Any exception, such as an unknown name, yields
	 * null.
	 */
	public int[] findStyleableIdByName(String res) {
		int[] result = null;
		try {
			// Styleables are no runtime resources: the array is a field of R.styleable.
			result = (int[]) Class.forName(getPackageName() + ".R$styleable")
					.getField(res).get(null);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Stylea resource '" + res
					+ "' not found,please be sure it is exist !");
		}
		return result;
	}

	public int findStyleByName(String res) {
		// Same pattern with resource type "style"; an unknown name yields 0.
		int drawableId = -1;
		try {
			drawableId = this.getResources().getIdentifier(res, "style",
					getPackageName());

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Style resource '" + res
					+ "' not found,please be sure this style is in your layout file");
		}
		return drawableId;
	}

    @Override
    protected void onStart() {
        super.onStart();
        // Runs after the platform's onStart; the matching end hook is called in onStop, so each
        // visible period gets one start and one end.
        FlurryUtils.onStartSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryUtils.onEndSession(this);
    }
}
