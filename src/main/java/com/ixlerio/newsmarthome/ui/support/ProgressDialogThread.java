/*
 * Runs a subclass's onRun on a background thread and reports back on the thread that called start.
 * It calls onSuccess with the result or onException with a RuntimeException, dismissing the
 * optional progress dialog first, and then calls onFinally. interruptAfterRun cancels this
 * reporting; its volatile flag is checked on the worker and again inside each posted task.
 */
package com.ixlerio.newsmarthome.ui.support;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

public class ProgressDialogThread extends Thread {
	protected Context context = null;
	protected String dialogTitle = null;
	protected String dialogMessage = null;
	protected ProgressDialog dialog = null;
	protected Handler handler = null;
	protected boolean isShowProgressDialog = false;
	protected volatile boolean isInterruptAfterRun = false;

	public ProgressDialogThread(Context context) {
		this.context = context;
		this.isShowProgressDialog = false;
	};

	public ProgressDialogThread(Context context, String dialogTitle,
			String dialogMessage) {
		this.context = context;
		this.dialogTitle = dialogTitle;
		this.dialogMessage = dialogMessage;
		this.isShowProgressDialog = true;
	}

	@Override
	public final void start() {
		if (isShowProgressDialog) {
			dialog = DialogManager.showProgressDialog(context, dialogTitle,
					dialogMessage);
		}
		isInterruptAfterRun = false;
		handler = new Handler();
		super.start();
	}

	/**
	 * Dismisses the dialog at once. An onRun already in progress still finishes; only its
	 * callbacks are skipped.
	 */
	public void interruptAfterRun() {
		if (dialog != null) {
			dialog.dismiss();
		}
		isInterruptAfterRun = true;
	}

	@Override
	public final void run() {
		try {
			super.run();
			final Object data = onRun();
			if (isInterruptAfterRun) {
				return;
			}
			// The Handler queue runs posts in order, so onSuccess or onException always comes
			// before onFinally.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (isInterruptAfterRun)
						return;
					if (dialog != null)
						dialog.dismiss();
					onSuccess(data);
				}
			});
		} catch (final RuntimeException e) {
			if (isInterruptAfterRun) {
				return;
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (isInterruptAfterRun)
						return;
					if (dialog != null)
						dialog.dismiss();
					onException(e);
				}
			});
		} finally {
			// once interrupted, nothing is reported and any pending throwable is dropped
			if (isInterruptAfterRun) {
				return;
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (isInterruptAfterRun)
						return;
					onFinally();
				}
			});
		}
	}

	public Object onRun() {
		return null;
	}

	public void onSuccess(Object data) {

	}

	public void onException(RuntimeException e) {
		Log.v("ProgressDialogThread", "msg", e);
	}

	public void onFinally() {

	}
}
