/*
 * Tests the tools tab, PluginActivity, and how EasyPluginCenter turns a spec into its plug-in
 * list. setUp resets the center's singleton and registers a listener that records each
 * onUpdatePluginListCompleted call in mUpdates; the tests poll that list with StubServer.waitFor.
 * The first test points ServerConfig's host property at a local server started by StubServer from
 * a data file. The second points it at a free port with nothing listening. The third feeds specs
 * straight to EasyPluginAdStore with no network. installApp registers packages in Robolectric's
 * package manager, so rows can show an installed app's label and icon and launch it.
 */
package com.easy.plugin;

import static com.easy.platform.StubServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easy.platform.EasyPluginCenter;
import com.easy.platform.ServerConfig;
import com.easy.platform.StubServer;
import com.easy.platform.business.EasyPluginServiceListener;
import com.easy.platform.business.pref.EasyPluginPreferenceHelper;
import com.easy.platform.business.spec.EasyPluginAdStore;
import com.easy.platform.business.spec.EasyPluginSpecAsyncTask;
import com.easy.platform.model.EasyPluginProxy;
import com.et.easy.download.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The tools tab with the plug-in list from the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PluginActivityTest {
	private Application mApp;
	private StubServer mServer;
	/**
	 * One entry per completed update: index 0 holds the status flag, index 1 the plug-in list,
	 * which is null when the update failed.
	 */
	private final ArrayList<Object[]> mUpdates = new ArrayList<Object[]>();

	@Before
	public void setUp() throws Exception {
		mApp = RuntimeEnvironment.getApplication();
		// Reports external storage as mounted before the center is created, so code that checks
		// the storage state finds it available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Clears the private static sInstance so that init starts with no center left from a
		// previous test.
		Field instance = EasyPluginCenter.class.getDeclaredField("sInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		EasyPluginCenter.init(mApp);
		// Only the update-completed callback is recorded. The other callbacks are required by the
		// interface and do nothing here.
		EasyPluginCenter.getInstance().addEasyPluginServiceListener(new EasyPluginServiceListener() {
			public void onDownloadIconStart() {
			}

			public void onDownloadIconCompleted() {
			}

			public void onLoadPluginListStart() {
			}

			public void onLoadPluginListCanceled() {
			}

			public void onLoadPluginListCompleted(boolean status, ArrayList<EasyPluginProxy> plugins) {
			}

			public void onUpdatePluginListCompleted(boolean status, ArrayList<EasyPluginProxy> plugins) {
				mUpdates.add(new Object[] { status, plugins });
			}
		});
	}

	@After
	public void tearDown() throws Exception {
		// Only the first test starts a server child process, so only that test has one to stop.
		if (mServer != null) {
			mServer.stop();
		}
	}

	@Test
	public void toolsTabShowsTheServersPluginsAndOpensThem() throws Exception {
		// The server process gets this data file's path as one of its arguments.
		mServer = StubServer.start(new File("stubs/server/stub-data.properties"));
		// Sends the plug-in API to the local server's /api/ path. The property must be set before
		// the activity makes its first request.
		System.setProperty(ServerConfig.PROPERTY_HOST_NAME, mServer.url("/api/"));
		// Installing the package before the list loads lets its row show the installed label and
		// icon.
		Drawable notesIcon = installApp("com.example.notes", "My Notes");

		PluginActivity activity = Robolectric.buildActivity(PluginActivity.class).setup().get();
		final ListView list = activity.getListView();
		// waitFor idles the main looper between checks, so results from background work get
		// delivered to the adapter.
		waitFor("the plug-in list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		assertEquals(1, mUpdates.size());
		assertEquals(true, mUpdates.get(0)[0]);
		assertTrue(EasyPluginCenter.getInstance().isEnableShowNewmark());
		// the series of two shows its higher version; rows go by priority; the installed one shows
		// its own label and icon, the one without an icon URL the default icon
		final int[] refreshed = new int[1];
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				refreshed[0]++;
			}
		});
		// The icon download finishes later and causes a data-set change. The test then requires
		// row 0 to hold a bitmap 36 pixels wide.
		waitFor("the downloaded icon", () -> refreshed[0] > 0 && icon(list, 0) instanceof BitmapDrawable
				&& ((BitmapDrawable) icon(list, 0)).getBitmap().getWidth() == 36);
		assertRow(list, 0, "Cleaner 2", "Frees space for downloads, faster");
		assertRow(list, 1, "My Notes", "Write down links to fetch later");
		assertSame(notesIcon, icon(list, 1));
		assertRow(list, 2, "Player", "Plays downloaded videos");
		// The default icon is recognised by the resource id the drawable was created from.
		assertEquals(R.drawable.default_tools_icon, shadowOf(icon(list, 2)).getCreatedFromResId());

		// within request_frequency no request goes out
		EasyPluginCenter.getInstance().updatePluginListAsync();
		assertFalse(EasyPluginSpecAsyncTask.isAsyncTaskRunning());
		// an hour later the same version is asked for again: 304, and the list stays
		EasyPluginPreferenceHelper.setLastSyncTime(mApp, System.currentTimeMillis() - 2 * 3600 * 1000);
		EasyPluginCenter.getInstance().updatePluginListAsync();
		waitFor("the second update", () -> mUpdates.size() == 2);
		// A false status here is not an error: the list of three is still passed, the stored spec
		// keeps version 1 and the error view stays hidden.
		assertEquals(false, mUpdates.get(1)[0]);
		assertEquals(3, ((ArrayList<?>) mUpdates.get(1)[1]).size());
		assertEquals(1, EasyPluginPreferenceHelper.getSpec(mApp).getVersion());
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(View.GONE, activity.findViewById(R.id.network_error).getVisibility());

		// Row 0 opens a market page, row 1 launches the installed app and row 2 opens an APK URL
		// on the local server.
		Intent market = click(list, 0);
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.example.cleaner2", market.getDataString());
		Intent launch = click(list, 1);
		assertEquals("com.example.notes", launch.getComponent().getPackageName());
		Intent apk = click(list, 2);
		assertEquals(mServer.url("/apk/player.apk"), apk.getDataString());
	}

	@Test
	public void toolsTabShowsNetworkErrorWithoutServer() throws Exception {
		// A port that freePort has just released normally has no listener, so the request fails.
		System.setProperty(ServerConfig.PROPERTY_HOST_NAME, "http://127.0.0.1:" + StubServer.freePort() + "/api/");
		PluginActivity activity = Robolectric.buildActivity(PluginActivity.class).setup().get();
		waitFor("the failed update", () -> mUpdates.size() == 1);
		assertEquals(false, mUpdates.get(0)[0]);
		// A failed update passes a null list. The activity then shows network_error and sets no
		// adapter.
		assertNull(mUpdates.get(0)[1]);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.network_error).getVisibility());
		assertNull(activity.getListView().getAdapter());
	}

	@Test
	public void seriesKeepInstalledVersionsAndADisabledSpecHasNoList() throws Exception {
		installApp("com.example.old", "Old Cleaner");
		// The spec is written as single-quoted JSON, which upgradeAdSpec accepts, as its true
		// result shows. Series 7 holds Old (order 1) and New (order 2), and com.example.old is
		// installed. Series 8 holds A, B and C with orders 1, 3 and 2.
		assertTrue(new EasyPluginAdStore().upgradeAdSpec(mApp, "{'pi_enable':true,'pi_version':5,'pi_spec':"
				+ "{'promote_group':[" + plugin("Old", 7, 1, 2, "old") + "," + plugin("New", 7, 2, 2, "new") + ","
				+ plugin("A", 8, 1, 1, "a") + "," + plugin("B", 8, 3, 1, "b") + "," + plugin("C", 8, 2, 1, "c") + "]}}"));
		ArrayList<EasyPluginProxy> list = EasyPluginCenter.getInstance().retrievePluginList();
		// Two entries remain. Series 8 keeps only B, its highest order (3). Series 7 keeps the
		// installed Old rather than New and shows the installed label. B, with priority 1, comes
		// before the series-7 entry with priority 2.
		assertEquals(2, list.size());
		assertEquals("B", list.get(0).getTitle());
		assertEquals("Old Cleaner", list.get(1).getTitle());
		// the entries shown keep their series and place in it
		assertEquals(8, list.get(0).getBelongSeriesId());
		assertEquals(3, list.get(0).getOrderInSeries());

		// With pi_enable false at version 6, the center returns null even though the spec still
		// lists a plug-in.
		assertTrue(new EasyPluginAdStore().upgradeAdSpec(mApp, "{'pi_enable':false,'pi_version':6,'pi_spec':"
				+ "{'promote_group':[" + plugin("A", 8, 1, 1, "a") + "]}}"));
		assertNull(EasyPluginCenter.getInstance().retrievePluginList());
	}

	/**
	 * Builds one promote_group entry. The name is appended to com.example to form the package
	 * name.
	 */
	private static String plugin(String title, int series, int order, int priority, String name) {
		return "{'title':'" + title + "','belong_series_id':" + series + ",'order_in_series':" + order
				+ ",'priority':" + priority + ",'plugin_package_name':'com.example." + name + "'}";
	}

	/**
	 * Registers a package with a MAIN/LAUNCHER activity named package + ".Main", a label and a
	 * solid-colour icon. It returns that icon object so a test can check a row shows the same
	 * instance.
	 */
	private Drawable installApp(String packageName, String label) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(mApp.getPackageManager()).installPackage(info);
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(main, filter);
		Drawable icon = new ColorDrawable(Color.MAGENTA);
		shadowOf(mApp.getPackageManager()).setApplicationIcon(packageName, icon);
		return icon;
	}

	/**
	 * Inflates a fresh row, with no convert view, each time it is called, so every check sees the
	 * adapter's current data.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * The icon is read from the background of tools_icon, not from an image source.
	 */
	private static Drawable icon(ListView list, int position) {
		return row(list, position).findViewById(R.id.tools_icon).getBackground();
	}

	private static void assertRow(ListView list, int position, String title, String summary) {
		View row = row(list, position);
		assertEquals(title, ((TextView) row.findViewById(R.id.tools_title)).getText().toString());
		assertEquals(summary, ((TextView) row.findViewById(R.id.tools_description)).getText().toString());
	}

	/**
	 * Clicks a row and returns the next started intent, which must exist and carry
	 * FLAG_ACTIVITY_NEW_TASK.
	 */
	private Intent click(ListView list, int position) {
		ListAdapter adapter = list.getAdapter();
		list.performItemClick(row(list, position), position, adapter.getItemId(position));
		Intent intent = shadowOf(mApp).getNextStartedActivity();
		assertFalse(intent == null);
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		return intent;
	}
}
