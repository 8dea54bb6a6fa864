/*
 * Drives MainActivity's device list against the stub server's board. Each test opens the list
 * through openList, with a light on port 2 and a fan on port 5. It then acts on rows, the menu,
 * dialogs and popups, and assertStates checks the board's outputs, the header label and the row
 * icons. openList is static and takes the test as an argument, so DeviceActivityTest starts from
 * the same point.
 */
package com.ixlerio.newsmarthome.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ixlerio.newsmarthome.ui.data.DatabaseHelper;
import com.ixlerio.newsmarthome.ui.data.HttpURLRequest;
import com.ixlerio.newsmarthome.ui.support.DevView;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

public class MainActivityTest extends AppTestBase {
	private MainActivity main;
	private ListView list;

	@Before
	public void openTheList() {
		main = openList(this);
		list = (ListView) main.findViewById(R.id.ListView01);
	}

	/** The list as the login opens it, with a light on port 2 and a fan on port 5, after its first refresh. */
	static MainActivity openList(AppTestBase test) {
		DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
		// TYPE is stored as text, like PORT; the light's "4" and the fan's "2" pick the icons that
		// assertStates expects.
		db.execSQL("insert into T_ELE_INFO(NAME,PORT,TYPE) values (?,?,?)", new Object[] { "Light", "2", "4" });
		db.execSQL("insert into T_ELE_INFO(NAME,PORT,TYPE) values (?,?,?)", new Object[] { "Fan", "5", "2" });
		Intent intent = new Intent().putExtra(BaseActivity.LOGIN_NAME, "demo").putExtra(BaseActivity.LOGIN_PWD, "123456");
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true); // as a finger uses it
		MainActivity main = test.launch(MainActivity.class, intent);
		// Runs the looper for half a second of its own clock before waiting for the refresh
		// message to go. Waiting alone could pass before that message had ever appeared.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		waitFor("the first refresh", () -> !shows(main.getString(R.string.dev_state_refresh)));
		return main;
	}

	private static ListView newestList() {
		List<ListView> lists = shown(ListView.class);
		// Popups and dialogs come later in the window list, so the last ListView is the one just
		// opened.
		return lists.get(lists.size() - 1);
	}

	private DevView row(int position) {
		return (DevView) list.getAdapter().getView(position, null, list);
	}

	private void assertStates(String board, String label, boolean light, boolean fan) {
		// The board and the label change after the click returns, so both are waited for before
		// the icons are read.
		waitFor("the board's outputs " + board, () -> stub.getOutputs().equals(board));
		waitFor("the label " + label, () -> text(main, R.id.TextView03).equals(label));
		// The light uses dev002 icons and the fan dev004 icons, each in an _on or _off form.
		assertEquals(light ? R.drawable.dev002_on : R.drawable.dev002_off, imageOf(row(0), R.id.devIcon));
		assertEquals(fan ? R.drawable.dev004_on : R.drawable.dev004_off, imageOf(row(1), R.id.devIcon));
		assertEquals(main.getString(fan ? R.string.dev_state_on : R.string.dev_state_off), text(row(1), R.id.info));
	}

	@Test
	public void listShowsTheSavedDevicesAndRefreshReadsTheBoard() throws Exception {
		assertEquals("demo", text(main, R.id.TextView01));
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Light", text(row(0), R.id.devName));
		assertEquals("Fan", text(row(1), R.id.devName));
		// The board has eight outputs with port 0 at the left, and the label counts the devices
		// that are on over all devices.
		assertStates("00000000", "[0/2]", false, false);

		// Switches port 5 on the server directly, outside the app, so only the refresh button can
		// bring the change to the screen.
		HttpURLRequest.openDevice("5");
		main.findViewById(R.id.ImageView02).performClick();
		assertStates("00000100", "[1/2]", false, true);
		HttpURLRequest.closeDevice("5");
		main.findViewById(R.id.ImageView02).performClick();
		assertStates("00000000", "[0/2]", false, false);
	}

	@Test
	public void firstTapSelectsTheRowAndTheSecondSwitchesItsDevice() {
		// With touch mode on, the first tap only selects: the row's context button appears and no
		// device switches.
		list.performItemClick(row(0), 0, 0);
		assertTrue(row(0).findViewById(R.id.contextbtn).isShown());
		list.performItemClick(row(1), 1, 1);
		// Selecting another row hides the first row's button.
		assertFalse(row(0).findViewById(R.id.contextbtn).isShown());
		assertStates("00000000", "[0/2]", false, false);

		// A tap on the row that is already selected switches its device, here the fan on port 5.
		list.performItemClick(row(1), 1, 1);
		assertStates("00000100", "[1/2]", false, true);
		list.performItemClick(row(1), 1, 1);
		assertStates("00000000", "[0/2]", false, false);
	}

	@Test
	public void menuAndItsButtonSwitchAllDevicesAndAFailureChangesNothing() {
		// ImageView04 opens the options menu; item 0 turns all devices on and item 1 turns them
		// all off.
		main.findViewById(R.id.ImageView04).performClick();
		assertEquals(main.getString(R.string.menu_allon), shadowOf(main).getOptionsMenu().findItem(0).getTitle().toString());
		shadowOf(main).clickMenuItem(0);
		// All on sets ports 2 and 5, the third and sixth characters.
		assertStates("00100100", "[2/2]", true, true);
		shadowOf(main).clickMenuItem(1);
		assertStates("00000000", "[0/2]", false, false);

		// With the server gone, the request fails, the failure message shows, and the board and
		// the screen keep their state.
		stub.stop();
		shadowOf(main).clickMenuItem(0);
		waitFor("the failure message", () -> shows(main.getString(R.string.dev_state_failure)));
		assertStates("00000000", "[0/2]", false, false);
	}

	@Test
	public void addDialogNeedsBothFieldsThenAddsTheDeviceOnAFreePort() {
		main.findViewById(R.id.ImageView03).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Confirming with empty fields shows the message and keeps the dialog open.
		dialog.findViewById(R.id.Button01).performClick();
		assertTrue(shows(main.getString(R.string.alertdialog_error_adddev_noempty)));
		assertTrue(dialog.isShowing());

		// ImageButton01 opens a list of names and ImageButton02 a list of ports; each pick fills
		// its field, and name item 3 is "Kettle".
		dialog.findViewById(R.id.ImageButton01).performClick();
		ListView names = newestList();
		names.performItemClick(null, 3, 3);
		dialog.findViewById(R.id.ImageButton02).performClick();
		ListView ports = newestList();
		// With ports 2 and 5 in use, six ports are offered, and item 2 is "3".
		assertEquals(6, ports.getAdapter().getCount());
		assertEquals("3", ports.getAdapter().getItem(2));
		ports.performItemClick(null, 2, 2);
		assertEquals("Kettle", text(dialog.getWindow().getDecorView(), R.id.EditText01));
		dialog.findViewById(R.id.Button01).performClick();

		assertFalse(dialog.isShowing());
		// The new device is added as row 2, switched off, on port 3, and is saved to T_ELE_INFO.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("[0/3]", text(main, R.id.TextView03));
		assertEquals("Kettle", row(2).getDevName());
		assertEquals(3, row(2).getDevPort());
		assertEquals(R.drawable.dev003_off, imageOf(row(2), R.id.devIcon));
		assertEquals("Kettle", new DatabaseHelper(main).rawQueryForFirstField("select NAME from T_ELE_INFO where PORT = ?", new String[] { "3" }).get(0));
	}

	@Test
	public void addDialogRefusesAPortThatIsNoFreeOutputAndKeepsATypedName() {
		main.findViewById(R.id.ImageView03).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.EditText01)).setText("Hall light");
		EditText port = (EditText) dialog.findViewById(R.id.EditText02);
		// A non-number, port 8 and the fan's port 5 are each refused without adding a row;
		// afterwards the port-taken message is showing.
		for (String refused : new String[] { "abc", "8", "5" }) {
			port.setText(refused);
			dialog.findViewById(R.id.Button01).performClick();
			assertTrue(refused, dialog.isShowing());
			assertEquals(2, list.getAdapter().getCount());
		}
		assertTrue(shows(main.getString(R.string.device_port_taken)));

		// Port 7 is free, so the typed name is added with it.
		port.setText("7");
		dialog.findViewById(R.id.Button01).performClick();
		assertEquals("Hall light", text(row(2), R.id.devName));
		assertEquals("Hall light", new DatabaseHelper(main).rawQueryForFirstField("select NAME from T_ELE_INFO where PORT = ?", new String[] { "7" }).get(0));
	}

	@Test
	public void moreOpensTheMarketAndTheHeadShowsTheCameraMessage() {
		// ImageView05 opens the more dialog; item 0 of its list starts a market search and closes
		// the dialog.
		main.findViewById(R.id.ImageView05).performClick();
		Dialog more = ShadowDialog.getLatestDialog();
		ListView row = newestList();
		row.performItemClick(null, 0, 0);
		assertEquals("market://search?q=pname:com.ixlerio", shadowOf(main).getNextStartedActivity().getDataString());
		assertFalse(more.isShowing());

		// The head image shows the camera message, and waitFor runs the looper until the message
		// goes.
		main.findViewById(R.id.ImageView01).performClick();
		assertTrue(shows(main.getString(R.string.device_camera_msg)));
		waitFor("the message to go", () -> !shows(main.getString(R.string.device_camera_msg)));

		main.findViewById(R.id.ImageView003).performClick();
		assertEquals(HelpActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backAndTheMenuOfferExitCancelAndBackground() {
		// Registers a launcher home activity so that the run-in-background button has a home
		// screen to start.
		ResolveInfo home = new ResolveInfo();
		home.activityInfo = new ActivityInfo();
		home.activityInfo.packageName = "launcher";
		home.activityInfo.name = "launcher.Home";
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);

		// Back is consumed and shows the exit dialog; Button02 then cancels it.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.alertdialog_msg_exit), text(dialog.getWindow().getDecorView(), R.id.TextView02));
		dialog.findViewById(R.id.Button02).performClick();
		assertFalse(dialog.isShowing());

		// Menu item 2 shows a dialog whose Button03 starts the home screen, closes the dialog and
		// leaves MainActivity running.
		shadowOf(main).clickMenuItem(2);
		dialog = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.alertdialog_runbackbutton), text(dialog.getWindow().getDecorView(), R.id.Button03));
		dialog.findViewById(R.id.Button03).performClick();
		assertEquals("launcher.Home", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertFalse(dialog.isShowing());
		assertFalse(main.isFinishing());

		// The dismissed dialog is still the latest one, and its Button01 exits with status 0.
		View exit = ShadowDialog.getLatestDialog().findViewById(R.id.Button01);
		assertEquals(main.getString(R.string.alertdialog_exitbutton), ((android.widget.TextView) exit).getText().toString());
		assertEquals(0, exitStatusOf(exit::performClick));
	}
}
