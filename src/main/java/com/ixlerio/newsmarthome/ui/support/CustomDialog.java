/*
 * Builds a dialog from the customdialog layout and sends clicks on all three of its buttons to one
 * handler. Callers set the title, then a message or a view of their own, then each button with its
 * text and listener. The listeners array runs in step with the buttons array, so index 0 is
 * Button01. A button with no listener just dismisses the dialog; a listener has to dismiss the
 * dialog itself if the dialog should close.
 */
package com.ixlerio.newsmarthome.ui.support;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlerio.newsmarthome.ui.R;

/**
 * The app's dialog: a title, a message or a view of the caller's, and up to three buttons.
 */
public class CustomDialog extends Dialog implements View.OnClickListener {
	private final TextView titleText;
	private final TextView messageText;
	private final LinearLayout centerLayout;
	private final Button[] buttons;
	private final DialogInterface.OnClickListener[] listeners = new DialogInterface.OnClickListener[3];

	public CustomDialog(Context context) {
		super(context, R.style.ThemeDialog);
		setContentView(R.layout.customdialog);
		titleText = (TextView) findViewById(R.id.TextView01);
		messageText = (TextView) findViewById(R.id.TextView02);
		centerLayout = (LinearLayout) findViewById(R.id.LinearLayout05);
		buttons = new Button[] { (Button) findViewById(R.id.Button01),
				(Button) findViewById(R.id.Button02),
				(Button) findViewById(R.id.Button03) };
		for (Button button : buttons) {
			button.setOnClickListener(this);
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		// Writes into the layout's own title view, not the window title.
		titleText.setText(title);
	}

	public void setMessage(String message) {
		messageText.setText(message);
		messageText.setVisibility(View.VISIBLE);
	}

	public void setCenterView(View view) {
		// Clears any earlier center view first, so only the latest one is shown.
		centerLayout.removeAllViews();
		centerLayout.addView(view);
		centerLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows button 0, 1 or 2; a click calls the listener, or dismisses when there is none.
	 */
	public void setButton(int which, String text,
			DialogInterface.OnClickListener listener) {
		// A which outside 0 to 2 throws ArrayIndexOutOfBoundsException.
		buttons[which].setText(text);
		buttons[which].setVisibility(View.VISIBLE);
		listeners[which] = listener;
	}

	@Override
	public void onClick(View v) {
		for (int which = 0; which < buttons.length; which++) {
			if (buttons[which] == v) {
				if (listeners[which] == null) {
					dismiss();
				} else {
					listeners[which].onClick(this, which);
				}
			}
		}
	}
}
