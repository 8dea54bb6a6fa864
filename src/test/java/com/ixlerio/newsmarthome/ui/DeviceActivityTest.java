/*
 * Takes one DeviceActivity through all its actions on the light from MainActivityTest.openList.
 * Each change is checked in the activity, in the list row, in MainActivity's label, on the board
 * and in T_ELE_INFO.
 */
package com.ixlerio.newsmarthome.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.ixlerio.newsmarthome.ui.data.DatabaseHelper;
import com.ixlerio.newsmarthome.ui.support.DevView;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class DeviceActivityTest extends AppTestBase {
	private final DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());

	@Test
	public void detailRenamesMovesSwitchesAndDeletesTheDevice() {
		MainActivity main = MainActivityTest.openList(this);
		ListView list = (ListView) main.findViewById(R.id.ListView01);
		DevView light = (DevView) list.getAdapter().getView(0, null, list);
		// The first tap selects the row and shows its context button; the next line clicks that
		// button to start DeviceActivity.
		list.performItemClick(light, 0, 0);
		light.findViewById(R.id.contextbtn).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals("2", intent.getStringExtra(BaseActivity.DEV_VIEW_SIGN));
		DeviceActivity device = launch(DeviceActivity.class, intent);
		EditText name = (EditText) device.findViewById(R.id.EditText07);
		EditText port = (EditText) device.findViewById(R.id.EditText004);
		assertEquals("Light", name.getText().toString());
		assertEquals("2", port.getText().toString());
		assertEquals("Off", text(device, R.id.TextView06));
		assertEquals(R.drawable.device_control_off, imageOf(device.getWindow().getDecorView(), R.id.ImageView09));

		name.setText("Hall light");
		port.setText("5");
		// Port 5 belongs to the fan, so saving shows the port-taken message. The port is checked
		// first, so the new name is not saved either.
		device.findViewById(R.id.ImageView14).performClick();
		assertTrue(shows(device.getString(R.string.device_port_taken)));
		assertEquals("Light", light.getDevName());
		// Port 8 is refused as well, and the light stays on port 2.
		port.setText("8");
		device.findViewById(R.id.ImageView14).performClick();
		assertEquals(2, light.getDevPort());

		device.findViewById(R.id.ImageButton08).performClick();
		List<ListView> lists = shown(ListView.class);
		// The picker just opened is the last list shown; with ports 2 and 5 in use, its item 3 is
		// "4".
		ListView ports = lists.get(lists.size() - 1);
		assertEquals("4", ports.getAdapter().getItem(3));
		ports.performItemClick(null, 3, 3);
		device.findViewById(R.id.ImageView14).performClick();
		// The rename also shows in the list row, since the activity changed that row's own
		// DevView.
		assertEquals("Hall light", text(light, R.id.devName));
		// The saved row is found by its new port, stored as the text "4".
		List<Map<String, String>> rows = db.rawQuery("select NAME from T_ELE_INFO where PORT = ?", new String[] { "4" });
		assertEquals("Hall light", rows.get(0).get("NAME"));

		device.findViewById(R.id.ImageView09).performClick();
		waitFor("the switch", () -> text(device, R.id.TextView06).equals("On"));
		// The board has one character per port, with port 0 at the left, so here only port 4 is
		// on.
		assertEquals("00001000", stub.getOutputs());
		assertEquals(R.drawable.device_control_on, imageOf(device.getWindow().getDecorView(), R.id.ImageView09));
		// MainActivity's label counts the devices that are on over all devices.
		assertEquals("[1/2]", text(main, R.id.TextView03));

		device.findViewById(R.id.ImageView03).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(device.getString(R.string.alertdialog_msg_delete), text(confirm.getWindow().getDecorView(), R.id.TextView02));
		// Button01 confirms; its listener deletes the device, dismisses the dialog and finishes
		// the screen.
		confirm.findViewById(R.id.Button01).performClick();
		assertTrue(device.isFinishing());
		assertFalse(BaseActivity.isOnHome);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("[0/1]", text(main, R.id.TextView03));
		assertTrue(db.rawQuery("select 1 from T_ELE_INFO where PORT = ?", new String[] { "4" }).isEmpty());
	}
}
