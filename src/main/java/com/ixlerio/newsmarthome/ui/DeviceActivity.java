/*
 * Shows one device, found by the DEV_VIEW_SIGN extra, and lets the user rename it, move it to
 * another port, switch it or delete it. The DevView it changes is the one in MainActivity's list,
 * so each change made through MainActivity's static update methods also shows in that list. Saving
 * and deleting act at once; switching redraws this screen only when the request succeeds.
 */
package com.ixlerio.newsmarthome.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlerio.newsmarthome.ui.support.DevView;
import com.ixlerio.newsmarthome.ui.support.DialogManager;
import com.ixlerio.newsmarthome.ui.support.ToastWindow;
import com.ixlerio.newsmarthome.ui.support.UIThread;

/**
 * 设备详情: rename, change the port, switch or delete the device that the list's context button chose.
 */
public class DeviceActivity extends BaseActivity implements View.OnClickListener {

	private DevView dev = null;
	private ImageView devIconImage = null;
	private EditText devNameEdit = null;
	private EditText devPortEdit = null;
	private TextView devStateText = null;
	private ImageView devStateImage = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device);

		// For the light on port 2, the tests pass "2" as this extra.
		dev = MainActivity.getDevView(getIntent().getStringExtra(DEV_VIEW_SIGN));

		devIconImage = (ImageView) findViewById(R.id.ImageView13);
		devNameEdit = (EditText) findViewById(R.id.EditText07);
		devNameEdit.setText(dev.getDevName());
		devPortEdit = (EditText) findViewById(R.id.EditText004);
		devPortEdit.setText(String.valueOf(dev.getDevPort()));
		// ImageButton08 opens a list of ports, and a pick writes that port into devPortEdit; the
		// field is read only when ImageView14 is clicked.
		MainActivity.setPortSelector(this, devPortEdit, (ImageButton) findViewById(R.id.ImageButton08));
		devStateText = (TextView) findViewById(R.id.TextView06);
		devStateImage = (ImageView) findViewById(R.id.ImageView09);
		devStateImage.setOnClickListener(this);
		findViewById(R.id.ImageView14).setOnClickListener(this);
		findViewById(R.id.ImageView03).setOnClickListener(this);
		showDevState();
	}

	/**
	 * Sets the icon, the label and the switch image from the device's current state; it runs on
	 * create and again after each successful switch.
	 */
	private void showDevState() {
		boolean devState = dev.getDevState();
		devIconImage.setImageResource(DevView.getDevIconResId(dev.getDevType(), devState));
		devStateText.setText(devState ? R.string.device_state_on : R.string.device_state_off);
		devStateImage.setImageResource(devState ? R.drawable.device_control_on : R.drawable.device_control_off);
	}

	private void showMessage(int resId) {
		ToastWindow toast = new ToastWindow(this, resId);
		// 60 is a pixel offset below the top of the window; the popup goes after its default
		// delay.
		toast.show(getWindow(), 60);
		toast.dismissDelayed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ImageView09:
			// Asks for the opposite state; only onSuccess redraws, so a failed switch leaves the
			// screen as it was.
			MainActivity.updateDevState(dev, !dev.getDevState(), getWindow(), new UIThread.UICallback() {
				public void onBegin(Context context) {
				}

				public void onSuccess(Context context, Object result) {
					showDevState();
				}

				public void onException(Context context, Exception e) {
				}
			});
			break;
		case R.id.ImageView14:
			String devName = devNameEdit.getText().toString();
			String devPort = devPortEdit.getText().toString();
			if (devName.equals("") || devPort.equals("")) {
				showMessage(R.string.alertdialog_error_adddev_noempty);
				break;
			}
			// The port is saved before the name, so when the port is refused the break skips the
			// rename too. A non-number makes parseInt throw NumberFormatException, which is an
			// IllegalArgumentException, so it also ends here with the port-taken message.
			try {
				if (Integer.parseInt(devPort) != dev.getDevPort()) {
					MainActivity.updateDevPort(dev, Integer.parseInt(devPort));
				}
			} catch (IllegalArgumentException e) {
				showMessage(R.string.device_port_taken);
				break;
			}
			if (!devName.equals(dev.getDevName())) {
				MainActivity.updateDevName(dev, devName);
			}
			break;
		case R.id.ImageView03:
			DialogManager.showAlertDialog(this, getString(R.string.alertdialog_title),
					getString(R.string.alertdialog_msg_delete), getString(R.string.alertdialog_positivebutton),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// isOnHome is cleared before finish, so the stop that follows posts no
							// ongoing notification.
							MainActivity.deleteDev(dev);
							dialog.dismiss();
							isOnHome = false;
							finish();
						}
					}, getString(R.string.alertdialog_negativebutton), null);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back clears the flag for the same reason as a delete: the next stop posts no
			// notification.
			isOnHome = false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
