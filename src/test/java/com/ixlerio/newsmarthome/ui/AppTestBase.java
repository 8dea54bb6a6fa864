/*
 * Gives each Robolectric test a fresh SmartHomeStub and a way to start activities, then tears both
 * down afterwards. Tests start screens through launch, which records each controller for stopAll.
 * They poll with waitFor, which also drives the paused main looper, and read the screen through
 * shown, shows, text and imageOf. The static helpers also serve AppLaunch and
 * MainActivityTest.openList.
 */
package com.ixlerio.newsmarthome.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlerio.newsmarthome.ui.data.HttpURLRequest;

import java.io.File;
import java.io.IOException;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.SmartHomeStub;

/** Starts the stand-in from stubs/ for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected SmartHomeStub stub;
	/**
	 * Holds every activity started through launch, so stopAll can end the ones the test left
	 * running.
	 */
	private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

	@Before
	public void startStub() throws IOException {
		stub = startStub(new File("stubs/server.json"));
		// isOnHome is static and screens clear it, so each test starts again from true.
		BaseActivity.isOnHome = true;
	}

	@After
	public void stopAll() {
		for (ActivityController<?> controller : controllers) {
			try {
				controller.pause().stop().destroy();
			} catch (RuntimeException alreadyGone) {
				// the test ended it itself
			}
		}
		stub.stop();
	}

	/** The stand-in on the port that the setting stub.port names (0: any free one); both of the app's addresses point at it. */
	static SmartHomeStub startStub(File data) throws IOException {
		// Integer.getInteger reads a system property; port 0 lets the system pick a free port, and
		// getPort then reports the real one.
		SmartHomeStub stub = new SmartHomeStub(Integer.getInteger("stub.port", 0), data);
		// Both address fields are static, so this setting holds for every request until the next
		// test starts a new server.
		HttpURLRequest.HTTP_URL_PORT = "127.0.0.1:" + stub.getPort();
		HttpURLRequest.DEFAULT_URL_PORT = "127.0.0.1:" + stub.getPort();
		return stub;
	}

	/** The intent that a launcher sends: the manifest's MAIN/LAUNCHER activity. */
	static Intent launcherIntent() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0).get(0);
		return intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
	}

	protected <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
		// setup takes the activity through create, start and resume and makes it visible, as a
		// normal start would.
		ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
		controllers.add(controller);
		return controller.get();
	}

	/** Runs the main looper, its clock in step with the real one, until the condition holds. */
	static void waitFor(String what, BooleanSupplier condition) {
		// The wait gives up after ten seconds of real time.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("waited in vain for " + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			// Robolectric's paused main looper runs nothing on its own. Idling it 10 ms after each
			// 10 ms sleep runs the delayed posts that have come due, such as UIThread results and
			// toast dismissals.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}

	/** The views of a type that the windows show now (screens, dialogs and popups, the newest last). */
	static <T extends View> List<T> shown(Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
			collect(root, type, found);
		}
		return found;
	}

	private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
		// isShown needs the view and all its ancestors to be visible, so views inside hidden
		// layouts are skipped even when their own visibility is VISIBLE.
		if (type.isInstance(view) && view.isShown()) {
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), type, found);
			}
		}
	}

	static boolean shows(String text) {
		for (TextView view : shown(TextView.class)) {
			// This is an exact match on the full text; EditTexts count because they are TextViews.
			if (view.getText().toString().equals(text)) {
				return true;
			}
		}
		return false;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	static int imageOf(View root, int id) {
		// This works only for a drawable that Robolectric created from a resource id.
		return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Runs the action and returns the status that it passed to System.exit, which is kept from ending the tests. */
	static int exitStatusOf(Runnable action) {
		// The status stays -1 if the action never calls System.exit.
		final int[] status = { -1 };
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int code) {
				status[0] = code;
				// Throwing is what stops the exit, and the throw also ends the action at that
				// point.
				throw new SecurityException("exit " + code);
			}
		});
		try {
			action.run();
		} catch (SecurityException exited) {
			// System.exit was called
		} finally {
			System.setSecurityManager(before);
		}
		return status[0];
	}
}
