/*
 * Tests WelcomeActivity as a splash screen. On the first launch it stores one T_APP_INFO row,
 * sends one launcher-shortcut broadcast and, after at least two seconds, starts LandActivity and
 * finishes. It then checks the server's version answer: an update notice is posted for a newer
 * version and nothing for the same one. Launching, waiting and the stub server come from
 * AppTestBase, and the last test swaps that server for one fed its own JSON file.
 */
package com.ixlerio.newsmarthome.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ixlerio.newsmarthome.ui.data.DatabaseHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class WelcomeActivityTest extends AppTestBase {
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	/**
	 * Keeps only install-shortcut intents out of every broadcast Robolectric recorded for the
	 * application, so the count includes earlier launches in the same test.
	 */
	private List<Intent> shortcutBroadcasts() {
		List<Intent> shortcuts = new ArrayList<Intent>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) {
				shortcuts.add(intent);
			}
		}
		return shortcuts;
	}

	private void waitForLogin(WelcomeActivity welcome) {
		// Both conditions are needed: the activity must have queued its next screen and also
		// finished itself; getNextStartedActivity then consumes that queued intent.
		waitFor("the login screen", () -> shadowOf(welcome).peekNextStartedActivity() != null && welcome.isFinishing());
		assertEquals(LandActivity.class.getName(),
				shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void splashOpensLoginAfterTwoSecondsAndMakesTheShortcutOnTheFirstRunOnly() {
		// Taken before the launch so that the check after waitForLogin measures the whole splash
		// delay.
		long start = System.currentTimeMillis();
		WelcomeActivity welcome = launch(WelcomeActivity.class, launcherIntent());
		assertEquals(1, new DatabaseHelper(app).rawQuery("select * from T_APP_INFO", null).size());
		assertEquals(1, shortcutBroadcasts().size());
		Intent shortcut = shortcutBroadcasts().get(0);
		assertEquals("Smart Home", shortcut.getStringExtra("android.intent.extra.shortcut.NAME"));
		assertEquals(WelcomeActivity.class.getName(),
				((Intent) shortcut.getParcelableExtra("android.intent.extra.shortcut.INTENT")).getComponent().getClassName());
		waitForLogin(welcome);
		assertTrue(System.currentTimeMillis() - start >= 2000);

		// A second launch in the same test must add neither a shortcut nor a table row, so the
		// first-run work happens once.
		waitForLogin(launch(WelcomeActivity.class, launcherIntent()));
		assertEquals(1, shortcutBroadcasts().size());
		assertEquals(1, new DatabaseHelper(app).rawQuery("select * from T_APP_INFO", null).size());
	}

	@Test
	public void newerServerVersionPostsTheUpdateNotice() {
		// A null intent is enough here, since the version check does not depend on a launcher
		// intent.
		launch(WelcomeActivity.class, null);
		// The notification is looked up with R.drawable.icon as its id.
		waitFor("the update notice", () -> shadowOf(manager).getNotification(R.drawable.icon) != null);
		Notification notice = shadowOf(manager).getNotification(R.drawable.icon);
		assertEquals("A new version is available(1.1)", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("market://search?q=pname:com.ixlerio.newsmarthome.ui",
				shadowOf(notice.contentIntent).getSavedIntent().getDataString());
	}

	@Test
	public void sameServerVersionPostsNothing() throws Exception {
		// The shared stub is stopped first and replaced, so later requests reach the server built
		// from this file.
		stub.stop();
		File data = File.createTempFile("server", ".json");
		data.deleteOnExit();
		Files.write(data.toPath(), "{\"get_max_version\": {\"version_code\": 1, \"version_name\": \"1.0\", \"version_description\": \"\"}}"
				.getBytes(StandardCharsets.UTF_8));
		stub = startStub(data);
		// The absence of a notice is asserted only after the activity has already moved on to
		// LandActivity.
		waitForLogin(launch(WelcomeActivity.class, null));
		assertNull(shadowOf(manager).getNotification(R.drawable.icon));
	}
}
