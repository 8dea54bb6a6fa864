/*
 * Static helpers that build a CustomDialog or ProgressDialog, set its title and message, and add
 * zero to three buttons in slot order 0, 1, 2. Each helper shows the dialog at once and returns it
 * so the caller can dismiss it later. The class has only static members and no state.
 */
package com.ixlerio.newsmarthome.ui.support;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;

public abstract class DialogManager {
	public static CustomDialog showAlertDialog(Context context, String title,
			String message) {
		CustomDialog cd = new CustomDialog(context);

		cd.setTitle(title);
		cd.setMessage(message);

		cd.show();
		return cd;
	}

	public static CustomDialog showAlertDialog(Context context, String title,
			String message, String buttonText) {
		CustomDialog cd = new CustomDialog(context);

		cd.setTitle(title);
		cd.setMessage(message);

		// Passing a null listener leaves this button with no handler of its own.
		cd.setButton(0, buttonText, null);
		cd.show();
		return cd;
	}

	public static CustomDialog showAlertDialog(Context context, String title,
			String message, String buttonText,
			OnClickListener onClickListener) {
		CustomDialog cd = new CustomDialog(context);

		cd.setTitle(title);
		cd.setMessage(message);

		cd.setButton(0, buttonText, onClickListener);
		cd.show();
		return cd;
	}

	/**
	 * The only helper that calls setCancelable(false), and it does so before show().
	 */
	public static CustomDialog showNoCancelAlertDialog(Context context,
			String title, String message, String buttonText,
			OnClickListener onClickListener) {
		CustomDialog cd = new CustomDialog(context);

		cd.setCancelable(false);

		cd.setTitle(title);
		cd.setMessage(message);

		cd.setButton(0, buttonText, onClickListener);
		cd.show();
		return cd;
	}

	public static CustomDialog showAlertDialog(Context context, String title,
			String message, String buttonText1,
			OnClickListener onClickListener1, String buttonText2,
			OnClickListener onClickListener2) {
		CustomDialog cd = new CustomDialog(context);

		cd.setTitle(title);
		cd.setMessage(message);

		// The slot index decides which button each text and listener go to, so the first pair
		// always lands in slot 0.
		cd.setButton(0, buttonText1, onClickListener1);
		cd.setButton(1, buttonText2, onClickListener2);
		cd.show();

		return cd;
	}

	public static CustomDialog showAlertDialog(Context context, String title,
			String message, String buttonText1,
			OnClickListener onClickListener1, String buttonText2,
			OnClickListener onClickListener2, String buttonText3,
			OnClickListener onClickListener3) {
		CustomDialog cd = new CustomDialog(context);

		cd.setTitle(title);
		cd.setMessage(message);

		cd.setButton(0, buttonText1, onClickListener1);
		cd.setButton(1, buttonText2, onClickListener2);
		cd.setButton(2, buttonText3, onClickListener3);
		cd.show();

		return cd;
	}
	
	/**
	 * Uses Android's ProgressDialog directly rather than CustomDialog; it stays on screen until
	 * the caller dismisses it.
	 */
	public static ProgressDialog showProgressDialog(Context context, String title,
			String message) {
		ProgressDialog pd = new ProgressDialog(context);

		pd.setTitle(title);
		pd.setMessage(message);

		pd.show();
		return pd;
	}
}
