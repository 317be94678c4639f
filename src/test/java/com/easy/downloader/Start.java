package com.easy.downloader;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import com.easy.downloader.host.DeviceTabHost;
import com.easy.downloader.host.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start (./start [URL]), not a test: surefire runs it only when asked with
 * -Dtest=Start. It does what a device does: the application comes from the manifest, the launcher
 * activity starts, the activities it starts follow (the user's taps on the first-run guide's
 * buttons included) up to the main screen, whose current tab runs inside it (DeviceTabHost). A URL
 * (-Dstart.url) comes in as an ACTION_VIEW intent. It prints the texts on the screen and saves it as
 * a PNG (-Dstart.png), drawn with Robolectric's native graphics, since its default (legacy) mode draws
 * no text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { DeviceTabHost.class, DeviceTabHost.DeviceTabActivity.class })
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	private static final String[] GUIDE_BUTTONS = { "btn_next", "btn_done" };

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ActivityController<? extends Activity> controller = launch(true);

		String url = System.getProperty("start.url", "");
		if (url.length() > 0) {
			Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			ResolveInfo info = app.getPackageManager().resolveActivity(view, 0);
			System.out.println("ACTION_VIEW " + url + " -> " + (info == null ? "nothing" : info.activityInfo.name));
			if (info != null && info.activityInfo.name.equals(controller.get().getClass().getName())) {
				// launchMode singleTask: the running activity gets the intent
				controller.newIntent(view);
			} else if (info != null) {
				controller = follow(controller, view.setClassName(app, info.activityInfo.name));
			}
		}
		show();
		File png = new File(System.getProperty("start.png", "screen.png"));
		Screen.screenshot(png);
		System.out.println("screenshot: " + png.getAbsolutePath());
	}

	/**
	 * From the launcher to the main screen, after its deferred start-up work; with show, printing
	 * each screen on the way.
	 */
	public static ActivityController<? extends Activity> launch(boolean show) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		ActivityController<? extends Activity> controller = start(intent);
		for (int step = 0; step < 5 && !(controller.get() instanceof TabActivity); step++) {
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next == null) {
				if (show) {
					show();
				}
				tapGuideButton(controller.get());
				next = shadowOf(app).getNextStartedActivity();
			}
			if (next == null) {
				break;
			}
			controller = follow(controller, next);
		}
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		return controller;
	}

	private static ActivityController<? extends Activity> start(Intent intent) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		if (intent.getComponent() == null) {
			ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
			intent.setClassName(app, info.activityInfo.name);
		}
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		System.out.println("start " + cls.getName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
		// lets the launcher's loading wait pass
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		return controller;
	}

	/** The activity that started another stops, hidden under it, or goes if it finished. */
	private static ActivityController<? extends Activity> follow(
			ActivityController<? extends Activity> previous, Intent next) throws Exception {
		previous.pause().stop();
		if (previous.get().isFinishing()) {
			previous.destroy();
		} else {
			previous.get().getWindow().getDecorView().setVisibility(View.INVISIBLE);
		}
		return start(next);
	}

	private static void tapGuideButton(Activity activity) {
		for (String name : GUIDE_BUTTONS) {
			int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
			View button = id == 0 ? null : activity.findViewById(id);
			if (button != null) {
				System.out.println("tap " + name);
				button.performClick();
				return;
			}
		}
	}

	private static void show() {
		// lets animations, such as a page scrolling into view, end
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		System.out.print(Screen.texts());
	}
}
