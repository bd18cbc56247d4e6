/*
 * Scanner screen built on CaptureActivity: it styles the header and help link, and when a code is
 * decoded it passes the decoded text to ScanLoadingActivity under the "URI" extra. After any
 * decode or back press, it closes itself 500 ms later.
 */
package com.obdera.chinaacc.assistant.search.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.barcode.core.BarcodeResult;
import com.obdera.chinaacc.assistant.R;
import com.qr.activity.CaptureActivity;

/**
 * 扫描功能主界面 
 */
public class ScanMainActivity extends CaptureActivity {

	private TextView scanHelpText;
	private RelativeLayout headLayout;
	private TextView titleText;
	private ImageView backButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	/**
	 * 初始化
	 */
	private void initViews() {
		scanHelpText = (TextView) findViewById(R.id.scan_help_txt);
		// The underline flag makes the help text look like a link; tapping it opens
		// ScanHelpActivity.
		scanHelpText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		scanHelpText.getPaint().setAntiAlias(true);
		scanHelpText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ScanMainActivity.this,
						ScanHelpActivity.class);
				startActivity(intent);
			}
		});
		titleText = (TextView) findViewById(R.id.tv_head_title);
		backButton = (ImageView) findViewById(R.id.iv_head_left);
		headLayout = (RelativeLayout) findViewById(R.id.head_layout);
		setupHeader();

	}

	/**
	 * 顶部
	 */
	private void setupHeader() {
		Resources resources = getResources();
		headLayout.setBackgroundColor(resources
				.getColor(R.color.common_blue));
		titleText.setText("二维码");
		titleText.setTextColor(resources.getColor(R.color.white));
		// The back button gets a transparent background, so only its selector image shows.
		backButton.setBackgroundColor(getResources().getColor(
				R.color.transparent));
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Closes the scanner 500 ms after the tap instead of at once.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						ScanMainActivity.this.finish();
					}
				}, 500);
			}
		});
		backButton.setVisibility(View.VISIBLE);
		backButton.setImageResource(R.drawable.scan_title_left_back_selector);
	}


	@Override
	public void handleDecode(BarcodeResult rawResult, Bitmap barcode) {
		// A null result is ignored and the scanner stays open.
		if (rawResult != null) {
			Intent intent = new Intent(this, ScanLoadingActivity.class);
			Bundle bundle = new Bundle();
			// The "URI" key must match the key that ScanLoadingActivity.parseScanUri reads.
			bundle.putString("URI", rawResult.getText());
			intent.putExtras(bundle);
			startActivity(intent);
			// The scanner finishes 500 ms after the loading page is started, so it is removed from
			// the back stack.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					ScanMainActivity.this.finish();
				}
			}, 500);
		}
	}

}
