/*
 * Shows a message in a PopupWindow at the top center of a given window and takes it down again
 * through a Handler post. Callers build it, call show with the window and a vertical offset, then
 * call dismiss or dismissDelayed; the popup stays until one of these runs.
 */
package com.ixlerio.newsmarthome.ui.support;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixlerio.newsmarthome.ui.R;

/**
 * A short message shown over a given window, such as a dialog's.
 */
public class ToastWindow {
	private static final long DEFAULT_DELAY = 2000;

	private final TextView text;
	private final PopupWindow popup;
	/**
	 * The Handler is created with the object, so it posts to the looper of the thread that built
	 * it, and that thread must have a looper.
	 */
	private final Handler handler = new Handler();

	public ToastWindow(Context context, int resId) {
		this(context, context.getString(resId));
	}

	public ToastWindow(Context context, String message) {
		text = new TextView(context);
		text.setBackgroundResource(R.drawable.general_toast_frame);
		text.setTextColor(Color.WHITE);
		// The padding is in pixels.
		text.setPadding(16, 10, 16, 10);
		text.setText(message);
		popup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void show(Window window, int yOffset) {
		popup.showAtLocation(window.getDecorView(),
				Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, yOffset);
	}

	public void setText(int resId) {
		text.setText(resId);
	}

	public void dismiss() {
		popup.dismiss();
	}

	public void dismissDelayed(long delayMillis) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dismiss();
			}
		}, delayMillis);
	}

	public void dismissDelayed() {
		dismissDelayed(DEFAULT_DELAY);
	}
}
