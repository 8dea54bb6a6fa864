/*
 * Shows a four-page help screen, with previous and next images stepping through it. currPage
 * records the page on screen. Each click looks at the page being left, sets the title and message
 * text, and picks which of the two message layouts is visible. The back image and the hardware
 * back key both clear the inherited isOnHome flag before the screen closes.
 */
package com.ixlerio.newsmarthome.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 帮助页面
 */
public class HelpActivity extends BaseActivity implements View.OnClickListener {

	private TextView titleText = null;
	private LinearLayout msgLinearLayout01 = null;
	private TextView msgText01 = null;
	private LinearLayout msgLinearLayout02 = null;
	
	private ImageView backImage = null;
	private ImageView previousImage = null;
	private ImageView nextImage = null;

	/**
	 * Stays between 1 and 4, because the previous image is hidden on page 1 and the next image is
	 * hidden on page 4, so neither can be clicked past the ends.
	 */
	private int currPage = 1;// 当前页
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);

		titleText = (TextView) findViewById(R.id.TextView02);
		msgLinearLayout01 = (LinearLayout) findViewById(R.id.LinearLayout01);
		msgText01 = (TextView) findViewById(R.id.TextView01);
		msgLinearLayout02 = (LinearLayout) findViewById(R.id.LinearLayout02);
		
		backImage = (ImageView) findViewById(R.id.ImageView01);
		backImage.setOnClickListener(this);

		previousImage = (ImageView) findViewById(R.id.ImageView02);
		previousImage.setOnClickListener(this);
		// The screen opens on page 1, where there is no earlier page to go back to.
		previousImage.setVisibility(View.GONE);

		nextImage = (ImageView) findViewById(R.id.ImageView03);
		nextImage.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ImageView01:
			isOnHome = false;
			finish();
			break;
		// Each block tests the page being left, and currPage is only changed after all the blocks,
		// so exactly one block runs. For example, from page 2 the second block shows title 3 and
		// swaps LinearLayout01 for LinearLayout02, and then currPage becomes 3.
		case R.id.ImageView03:
			if (currPage == 1) {
				previousImage.setVisibility(View.VISIBLE);
				titleText.setText(getString(R.string.help_title_2));
				msgText01.setText(getString(R.string.help_text_2));
			}
			if (currPage == 2) {
				titleText.setText(getString(R.string.help_title_3));
				msgLinearLayout01.setVisibility(View.GONE);
				msgLinearLayout02.setVisibility(View.VISIBLE);
			}
			if (currPage == 3) {
				// Page 4 is the last page, so next is hidden. Page 4 goes back to LinearLayout01
				// and uses msgText01 for its message.
				nextImage.setVisibility(View.GONE);
				titleText.setText(getString(R.string.help_title_4));
				msgText01.setText(getString(R.string.help_text_4));
				msgLinearLayout01.setVisibility(View.VISIBLE);
				msgLinearLayout02.setVisibility(View.GONE);
			}
			currPage++;
			break;
		// Mirrors the next branch. The block for the current page restores the content of the page
		// before it, and then currPage is decremented. For example, from page 4 next is shown
		// again, title 3 is set and LinearLayout02 becomes visible, and currPage becomes 3.
		case R.id.ImageView02:
			if (currPage == 2) {
				previousImage.setVisibility(View.GONE);
				titleText.setText(getString(R.string.help_title_1));
				msgText01.setText(getString(R.string.help_text_1));
			}
			if (currPage == 3) {
				titleText.setText(getString(R.string.help_title_2));
				msgText01.setText(getString(R.string.help_text_2));
				msgLinearLayout01.setVisibility(View.VISIBLE);
				msgLinearLayout02.setVisibility(View.GONE);
			}
			if (currPage == 4) {
				nextImage.setVisibility(View.VISIBLE);
				titleText.setText(getString(R.string.help_title_3));
				msgLinearLayout01.setVisibility(View.GONE);
				msgLinearLayout02.setVisibility(View.VISIBLE);
			}
			currPage--;
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Only clears the flag; the default handling still runs and closes the screen.
			isOnHome = false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
