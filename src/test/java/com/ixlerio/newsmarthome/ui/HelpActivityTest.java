/*
 * Checks HelpActivity's four pages and its ongoing notification. The first test steps forward and
 * back through the pages, with previous hidden on the first page and next hidden on the last, then
 * closes the screen. The second test stops and restarts the screen to see when the notification is
 * posted and removed.
 */
package com.ixlerio.newsmarthome.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

import com.ixlerio.newsmarthome.util.DateUtilities;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class HelpActivityTest extends AppTestBase {

	/**
	 * Page 3 shows LinearLayout02 instead of the text layout, so its text is not compared and
	 * callers pass 0.
	 */
	private static void assertPage(HelpActivity help, int title, int text, boolean page3) {
		assertEquals(help.getString(title), text(help, R.id.TextView02));
		assertEquals(page3, help.findViewById(R.id.LinearLayout02).isShown());
		assertEquals(!page3, help.findViewById(R.id.LinearLayout01).isShown());
		if (!page3) {
			assertEquals(help.getString(text), text(help, R.id.TextView01));
		}
	}

	@Test
	public void fourPagesForwardAndBackThenBackCloses() {
		HelpActivity help = launch(HelpActivity.class, null);
		View previous = help.findViewById(R.id.ImageView02);
		View next = help.findViewById(R.id.ImageView03);
		assertPage(help, R.string.help_title_1, R.string.help_text_1, false);
		assertFalse(previous.isShown());
		next.performClick();
		assertPage(help, R.string.help_title_2, R.string.help_text_2, false);
		assertTrue(previous.isShown());
		next.performClick();
		assertPage(help, R.string.help_title_3, 0, true);
		next.performClick();
		assertPage(help, R.string.help_title_4, R.string.help_text_4, false);
		assertFalse(next.isShown());
		previous.performClick();
		assertPage(help, R.string.help_title_3, 0, true);
		assertTrue(next.isShown());
		previous.performClick();
		assertPage(help, R.string.help_title_2, R.string.help_text_2, false);
		previous.performClick();
		assertPage(help, R.string.help_title_1, R.string.help_text_1, false);
		assertFalse(previous.isShown());

		help.findViewById(R.id.ImageView01).performClick();
		assertTrue(help.isFinishing());
		// Closing clears isOnHome, so the stop that follows posts no notification.
		assertFalse(BaseActivity.isOnHome);
	}

	@Test
	public void stopShowsTheOngoingNoticeAtItsTimeUntilAScreenReturns() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		ActivityController<HelpActivity> controller = Robolectric.buildActivity(HelpActivity.class).setup();
		// Set to a value that the stop has to overwrite, so the check below sees a fresh time.
		BaseActivity.notifyContentTime = "--:--";
		// Reading the clock before and after the stop lets the check pass when a minute turns over
		// in between.
		String before = DateUtilities.getSysTimeHM();
		controller.pause().stop();
		String after = DateUtilities.getSysTimeHM();

		// The notification's id is R.string.app_name.
		Notification notification = shadowOf(manager).getNotification(R.string.app_name);
		assertEquals(Notification.FLAG_ONGOING_EVENT, notification.flags & Notification.FLAG_ONGOING_EVENT);
		assertEquals(HelpActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		// apply inflates the RemoteViews so their text can be read.
		View content = notification.contentView.apply(RuntimeEnvironment.getApplication(), null);
		assertEquals("Smart Home", text(content, R.id.message));
		assertEquals("Logged in to the device", text(content, R.id.status_info));
		String time = text(content, R.id.time);
		assertTrue(time, time.equals(before) || time.equals(after));

		// Coming back to the screen removes the notification.
		controller.restart().start().resume();
		assertNull(shadowOf(manager).getNotification(R.string.app_name));

		// A screen that opens another one says so, and its next stop shows no notice.
		BaseActivity.isOnHome = false;
		// With isOnHome false, the stop posts nothing and sets the flag back to true.
		controller.pause().stop();
		assertNull(shadowOf(manager).getNotification(R.string.app_name));
		assertTrue(BaseActivity.isOnHome);
	}
}
