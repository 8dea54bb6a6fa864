/*
 * Launches whichever activity the manifest marks as the launcher entry and waits for it to start
 * the next screen. It then launches that screen and waits until its TextView05 shows the first
 * notice from the server. Last, it prints the class and text of every visible text view, using the
 * hint when a field is empty.
 */
package com.ixlerio.newsmarthome.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;

/**
 * The README's start command: starts the app as a launcher does, against the stand-in from stubs/,
 * lets the splash run and prints the screen that follows. Not named like a test, so the test run leaves it out.
 */
public class AppLaunch extends AppTestBase {

	@Test
	public void start() throws Exception {
		Intent intent = launcherIntent();
		// The class comes from the resolved intent, so a change to the manifest's launcher needs
		// no change here.
		Activity splash = launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		System.out.println("Started " + splash.getLocalClassName() + " against the stand-in on " + stub.getPort());
		waitFor("the screen after the splash", () -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent next = shadowOf(splash).getNextStartedActivity();
		Activity screen = launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
		waitFor("the server's notices", () -> !text(screen, R.id.TextView05).isEmpty());
		System.out.println("Screen: " + screen.getLocalClassName());
		for (TextView view : shown(TextView.class)) {
			CharSequence shows = view.getText().length() > 0 ? view.getText() : view.getHint();
			System.out.println("  " + view.getClass().getSimpleName() + ": " + shows);
		}
	}
}
