/*
 * Covers the login screen: the rotating notices read from the stub server, refused and accepted
 * logins, the recent-logins list with its delete, and the help and exit actions.
 */
package com.ixlerio.newsmarthome.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlerio.newsmarthome.ui.data.DatabaseHelper;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class LandActivityTest extends AppTestBase {
	private final DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());

	/**
	 * Fills in the name, the password and the remember box, then presses Button01 to log in.
	 */
	private static void login(LandActivity land, String name, String password, boolean remember) {
		((EditText) land.findViewById(R.id.EditText01)).setText(name);
		((EditText) land.findViewById(R.id.EditText02)).setText(password);
		((CheckBox) land.findViewById(R.id.CheckBox01)).setChecked(remember);
		land.findViewById(R.id.Button01).performClick();
	}

	private static void assertFields(LandActivity land, String name, String password, boolean remember) {
		assertEquals(name, text(land, R.id.EditText01));
		assertEquals(password, text(land, R.id.EditText02));
		assertEquals(remember, ((CheckBox) land.findViewById(R.id.CheckBox01)).isChecked());
	}

	/**
	 * A refusal shows its message in TextView03, keeps ImageView02 hidden and leaves the screen
	 * open.
	 */
	private static void assertRefused(LandActivity land, int message) {
		assertEquals(land.getString(message), text(land, R.id.TextView03));
		assertFalse(land.findViewById(R.id.ImageView02).isShown());
		assertFalse(land.isFinishing());
	}

	@Test
	public void noticesShowInTurnAndATapShowsItsContent() {
		LandActivity land = launch(LandActivity.class, null);
		TextView notice = (TextView) land.findViewById(R.id.TextView05);
		// Notices show with a leading "*"; waitFor drives the looper until the rotation reaches
		// the first one.
		waitFor("the first notice", () -> notice.getText().toString().equals("*Welcome to Smart Home"));
		notice.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Log in with your device's name and password to switch your home's devices.",
				text(dialog.getWindow().getDecorView(), R.id.TextView02));
		dialog.findViewById(R.id.Button01).performClick();
		assertFalse(dialog.isShowing());
		// The rotation moves on to the second notice and then back to the first, so the notices
		// repeat in turn.
		waitFor("the second notice", () -> notice.getText().toString().equals("*Board firmware 2.1"));
		waitFor("the first notice again", () -> notice.getText().toString().equals("*Welcome to Smart Home"));
	}

	@Test
	public void loginRefusesBadInputAndSavesTheDeviceWithOrWithoutItsPassword() {
		LandActivity land = launch(LandActivity.class, null);
		// Before any login is saved, the fields start with demo, 123456 and the box checked.
		assertFields(land, "demo", "123456", true);
		// An empty password, an unknown name and a wrong password each give their own message.
		login(land, "demo", "", true);
		assertRefused(land, R.string.land_loading_empty);
		login(land, "nobody", "123456", true);
		assertRefused(land, R.string.land_loading_notexist);
		login(land, "demo", "654321", true);
		assertRefused(land, R.string.land_loading_pwderror);

		// A login without remember still starts MainActivity with both values as extras and closes
		// this screen.
		login(land, "demo", "123456", false);
		Intent main = shadowOf(land).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("demo", main.getStringExtra(BaseActivity.LOGIN_NAME));
		assertEquals("123456", main.getStringExtra(BaseActivity.LOGIN_PWD));
		assertTrue(land.isFinishing());

		land = launch(LandActivity.class, null);
		// The name was saved but not the password, and the box starts unchecked.
		assertFields(land, "demo", "", false);
		login(land, "demo", "123456", true);
		assertFields(launch(LandActivity.class, null), "demo", "123456", true);
		// Logging in again with the same name updates its row instead of adding a new one.
		assertEquals(1, db.rawQuery("select * from T_DEV_INFO", null).size());
	}

	@Test
	public void recentLoginsFillTheFieldsAndDeleteAfterConfirming() {
		// Two logins are saved: demo has the later LOGIN_TIME, and hall has a NULL password.
		db.execSQL("insert into T_DEV_INFO(NAME,PASSWORD,LOGIN_TIME) values (?,?,?)", new Object[] { "hall", null, "2026-01-01 10:00:00" });
		db.execSQL("insert into T_DEV_INFO(NAME,PASSWORD,LOGIN_TIME) values (?,?,?)", new Object[] { "demo", "123456", "2026-01-02 10:00:00" });
		LandActivity land = launch(LandActivity.class, null);
		assertFields(land, "demo", "123456", true);

		land.findViewById(R.id.ImageButton01).performClick();
		ListView list = shown(ListView.class).get(0);
		assertEquals(2, list.getAdapter().getCount());
		// Row 1 is hall, the older login, so the list puts the latest login first.
		ViewGroup hall = (ViewGroup) list.getAdapter().getView(1, null, list);
		// Child 1 of the row picks the login. Its NULL password gives an empty field and an
		// unchecked box, and the list closes.
		hall.getChildAt(1).performClick();
		assertFields(land, "hall", "", false);
		assertTrue(shown(ListView.class).isEmpty());

		land.findViewById(R.id.ImageButton01).performClick();
		// The view with id 999999 in hall's row asks to delete that login.
		hall.findViewById(999999).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(land.getString(R.string.alertdialog_msg_delete), text(confirm.getWindow().getDecorView(), R.id.TextView02));
		confirm.findViewById(R.id.Button01).performClick();
		assertFalse(confirm.isShowing());
		List<Map<String, String>> left = db.rawQuery("select NAME from T_DEV_INFO", null);
		assertEquals(1, left.size());
		assertEquals("demo", left.get(0).get("NAME"));
		assertEquals(1, list.getAdapter().getCount());
		// After the delete, all three fields are cleared, though demo is still saved.
		assertFields(land, "", "", false);
	}

	@Test
	public void helpOpensAndBackAsksToExit() {
		LandActivity land = launch(LandActivity.class, null);
		land.findViewById(R.id.ImageView003).performClick();
		assertEquals(HelpActivity.class.getName(), shadowOf(land).getNextStartedActivity().getComponent().getClassName());

		// Back is consumed and asks whether to exit instead of closing the screen.
		assertTrue(land.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		Dialog exit = ShadowDialog.getLatestDialog();
		assertEquals(land.getString(R.string.alertdialog_msg_exit), text(exit.getWindow().getDecorView(), R.id.TextView02));
		exit.findViewById(R.id.Button02).performClick();
		assertFalse(exit.isShowing());
		View ok = exit.findViewById(R.id.Button01);
		// Button01 exits the process with status 0.
		assertEquals(0, exitStatusOf(ok::performClick));
	}
}
