/*
 * Runs onRun on a new thread and reports back through a Handler that start creates on the calling
 * thread's looper. onBegin runs synchronously inside start, before the thread begins. Afterwards
 * onSuccess or onException is posted, then onFinally. All posts go to one queue, so they arrive in
 * that order. start must be called on a thread that has a Looper, normally the UI thread.
 */
package com.ixlerio.newsmarthome.ui.support;

import android.content.Context;
import android.os.Handler;

/**
 * Runs onRun() in the background; the callback hears of it on the thread that called start().
 */
public abstract class UIThread extends Thread {
	protected Context context = null;
	protected UICallback callback = null;
	protected Handler handler = null;

	public UIThread(Context context, UICallback callback) {
		this.context = context;
		this.callback = callback;
	}

	public abstract Object onRun() throws Exception;

	@Override
	public final void start() {
		handler = new Handler();
		callback.onBegin(context);
		super.start();
	}

	@Override
	public final void run() {
		try {
			final Object result = onRun();
			handler.post(new Runnable() {
				@Override
				public void run() {
					callback.onSuccess(context, result);
				}
			});
		} catch (final Exception e) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					callback.onException(context, e);
				}
			});
		} finally {
			handler.post(new Runnable() {
				@Override
				public void run() {
					callback.onFinally(context);
				}
			});
		}
	}

	public static abstract class UICallback {
		public abstract void onBegin(Context context);

		public abstract void onSuccess(Context context, Object result);

		public abstract void onException(Context context, Exception e);

		public void onFinally(Context context) {
		}
	}
}
