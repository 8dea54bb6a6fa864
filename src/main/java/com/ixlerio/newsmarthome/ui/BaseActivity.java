/*
 * Base screen that logs each lifecycle callback and, when the activity stops while isOnHome is
 * true, posts an ongoing notification whose tap reopens the same activity class. onResume cancels
 * that notification using the same id, R.string.app_name. The static flags and notification fields
 * are shared by every subclass instance. isOnHome suppresses the notification for one stop when
 * cleared, and isOnBackAsHome turns one Back press into a jump to the home screen. exit and
 * exitOnKeyDown show confirmation dialogs that end the process or send the user home.
 */
package com.ixlerio.newsmarthome.ui;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.ixlerio.newsmarthome.ui.support.DialogManager;
import com.ixlerio.newsmarthome.util.DateUtilities;

public class BaseActivity extends Activity {
	private static String TAG = "BaseActivity";

	public static String LOGIN_NAME = "loginName";
	public static String LOGIN_PWD = "loginPwd";
	public static String DEV_VIEW_SIGN = "devViewSign";

	/**
	 * When a subclass sets this false, the next onStop posts no notification and sets it back to
	 * true.
	 */
	public static boolean isOnHome = true;
	/**
	 * Read and cleared by onKeyDown, so it affects only one Back press.
	 */
	public static boolean isOnBackAsHome = false;

	/**
	 * These notification fields are static and are overwritten by setContentViewInfo on every
	 * notifying stop.
	 */
	public static int notifyIcon = R.drawable.icon;
	public static String notifyMsg = "";
	public static int notifyContentFaceIcon = R.drawable.icon;
	public static int notifyContentStatusIcon = R.drawable.icon;
	public static String notifyContentMsg = "";
	public static String notifyContentStatusInfo = "";
	/**
	 * Computed once at class load, then refreshed in setContentViewInfo before each notification.
	 */
	public static String notifyContentTime = DateUtilities.getSysTimeHM();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v(TAG, "start onCreate~~~");
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		Log.v(TAG, "start onStart~~~");
		super.onStart();
	}

	@Override
	protected void onRestart() {
		Log.v(TAG, "start onRestart~~~");
		super.onRestart();
	}

	@Override
	protected void onResume() {
		// Removes the ongoing notification posted by onStop; the id must match the one passed to
		// notify there.
		Log.v(TAG, "start onResume~~~");
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
				.cancel(R.string.app_name);
		super.onResume();
	}

	@Override
	protected void onPause() {
		Log.v(TAG, "start onPause~~~");
		super.onPause();
	}

	@Override
	protected void onStop() {
		Log.v(TAG, "start onStop~~~");
		if (isOnHome) {
			try {
				final NotificationManager nfManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				final RemoteViews contentView = new RemoteViews(
						getPackageName(), R.layout.notify);
				// Must run before the Notification is built, because it assigns the notifyIcon and
				// notifyMsg values read on the next line.
				setContentViewInfo(contentView);
				final Notification notification = new Notification(notifyIcon,
						notifyMsg, System.currentTimeMillis());
				// Rebuilds the concrete subclass name from the package name plus
				// getLocalClassName. If that class cannot be loaded, the catch logs it and no
				// notification is posted.
				@SuppressWarnings("rawtypes")
				Class localCls = Class.forName(getPackageName() + "."
						+ getLocalClassName());
				final Intent intent = new Intent(this, localCls);
				// The request code is the current time truncated to int, so successive stops
				// usually get distinct PendingIntents.
				PendingIntent contentIntent = PendingIntent.getActivity(this,
						(int) System.currentTimeMillis(), intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				notification.contentIntent = contentIntent;
				notification.contentView = contentView;
				// Ongoing notifications cannot be swiped away by the user; only the cancel in
				// onResume removes this one.
				notification.flags = Notification.FLAG_ONGOING_EVENT;
				nfManager.notify(R.string.app_name, notification);
			} catch (ClassNotFoundException e) {
				Log.e("showOnGoingNotification", "Class Not Found.", e);
			}
		} else {
			isOnHome = true;
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Log.v(TAG, "start onDestroy~~~");
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		Log.v(TAG, "start onSaveInstanceState~~~");
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.v(TAG, "start onRestoreInstanceState~~~");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		Log.v(TAG, "start onConfigurationChanged~~~");
		super.onConfigurationChanged(config);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.v(TAG, "start onKeyDown~~~");
		// back key behaves like the home key once when requested
		if (isOnBackAsHome && keyCode == KeyEvent.KEYCODE_BACK) {
			onHomeEvent();
			// Cleared after one use, so later Back presses fall through to the default handling.
			isOnBackAsHome = false;
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * Resolves the default home activity and launches it explicitly as a launcher intent, which
	 * leaves this task in the background rather than finishing it.
	 */
	private void onHomeEvent() {
		final PackageManager pm = this.getPackageManager();
		final ResolveInfo homeInfo = pm.resolveActivity(new Intent(
				Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_HOME), 0);
		final ActivityInfo ai = homeInfo.activityInfo;
		final Intent startIntent = new Intent(Intent.ACTION_MAIN);
		startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		startIntent.setComponent(new ComponentName(ai.packageName, ai.name));
		startActivitySafely(startIntent);
	}

	private void setContentViewInfo(RemoteViews contentView) {
		final String localClassName = getLocalClassName();
		notifyIcon = R.drawable.icon;
		notifyMsg = new StringBuilder().append(getString(R.string.app_name))
				.append(" ").append(getString(R.string.notify_msg_info1))
				.toString();
		notifyContentFaceIcon = R.drawable.icon;
		notifyContentMsg = getString(R.string.app_name);
		// Only an exact local class name of LandActivity gets the second status text; every other
		// screen gets the first.
		if ("LandActivity".equals(localClassName))
			notifyContentStatusInfo = getString(R.string.notify_content_status_info2);
		else
			notifyContentStatusInfo = getString(R.string.notify_content_status_info1);
		notifyContentTime = DateUtilities.getSysTimeHM();
		contentView.setImageViewResource(R.id.face, notifyContentFaceIcon);
		contentView.setTextViewText(R.id.message, notifyContentMsg);
		contentView.setTextViewText(R.id.status_info, notifyContentStatusInfo);
		contentView.setTextViewText(R.id.time, notifyContentTime);
	}

	/**
	 * Adds NEW_TASK before starting the activity. Both failure types show the same toast, and only
	 * a SecurityException is also logged.
	 */
	private void startActivitySafely(final Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "unable to open software.", Toast.LENGTH_SHORT)
					.show();
		} catch (SecurityException e) {
			Toast.makeText(this, "unable to open software.", Toast.LENGTH_SHORT)
					.show();
			Log.e(TAG, "Launcher does not have the permission to launch "
					+ intent
					+ ". Make sure to create a MAIN intent-filter for the corresponding activity "
					+ "or use the exported attribute for this activity.", e);
		}
	}

	/**
	 * Two-button confirmation: the positive button ends the process with System.exit(0), and the
	 * negative button has a null listener.
	 */
	public void exit() {
		DialogManager.showAlertDialog(this,
				getString(R.string.alertdialog_title),
				getString(R.string.alertdialog_msg_exit),
				getString(R.string.alertdialog_positivebutton),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						System.exit(0);
					}
				}, getString(R.string.alertdialog_negativebutton), null);
	}

	/**
	 * Three-button variant of exit: exit the process, cancel, or keep running in the background by
	 * sending the user home via onHomeEvent.
	 */
	public void exitOnKeyDown() {
		DialogManager.showAlertDialog(this,
				getString(R.string.alertdialog_title),
				getString(R.string.alertdialog_msg_exit),
				getString(R.string.alertdialog_exitbutton),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						System.exit(0);
					}
				}, getString(R.string.alertdialog_negativebutton), null,
				getString(R.string.alertdialog_runbackbutton),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						onHomeEvent();
						dialog.dismiss();
					}
				});
	}
}
