/*
 * Shows a scan help page with a blue title bar and a row for calling a support hotline. Tapping
 * the row checks that the SIM card is ready and then starts an ACTION_CALL intent for a fixed tel:
 * number. A toast appears when the SIM is not ready or the call cannot start. A touch listener on
 * the row recolors the divider line while it is pressed.
 */
package com.obdera.chinaacc.assistant.search.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.app.ui.base.AppBaseActivity;

public class ScanHelpActivity extends AppBaseActivity implements
		View.OnClickListener {

	private RelativeLayout headLayout;
	private TextView titleView;
	private ImageView leftButton;

	private View callLayout;
	private View dividerLine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		// Routes the back button to finish and the call row to callHotline; other ids are ignored.
		switch (v.getId()) {
		case R.id.iv_head_left:
			finish();
			break;
		case R.id.callLay:
			callHotline();
			break;
		}
	}

	private void callHotline() {

		if (!hasSimCard()) {
			Toast.makeText(this, "手机SIM卡不可用", 0).show();
			return;
		}

		// ACTION_CALL dials without a confirmation step and needs the call permission. A
		// SecurityException, or no app able to handle the intent, lands in the catch, which asks
		// the user to dial by hand.
		try {
			startActivity(new Intent("android.intent.action.CALL", Uri
					.parse("tel:4000000000")));
		} catch (Exception e) {
			Toast.makeText(this, "启动自动拨号失败，请您手动拨打电话", Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.activity_scan_help);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initViews() {
		callLayout = findViewById(R.id.callLay);
		dividerLine = findViewById(R.id.diver_line);
		callLayout.setOnClickListener(this);
		// Every touch event other than ACTION_UP sets the highlight color. Returning false leaves
		// the event unconsumed, so the click listener still fires.
		callLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					dividerLine.setBackgroundColor(getResources().getColor(
							R.color.callLay_nomal));
				} else {
					dividerLine.setBackgroundColor(getResources().getColor(
							R.color.callLay_highlight));
				}
				return false;
			}

		});

		titleView = (TextView) findViewById(R.id.tv_head_title);
		leftButton = (ImageView) findViewById(R.id.iv_head_left);
		headLayout = (RelativeLayout) findViewById(R.id.head_layout);
		setupTitleBar();
	}

	@Override
	protected void initListeners() {

	}

	@Override
	protected void loadData() {

	}

	@Override
	protected void release() {

	}

	private void setupTitleBar() {
		Resources resources = getResources();
		headLayout.setBackgroundColor(resources.getColor(R.color.common_blue));

		titleView.setText("扫描帮助");
		titleView.setTextColor(resources.getColor(R.color.white));

		leftButton.setImageResource(R.drawable.scan_title_left_back_selector);
		leftButton.setOnClickListener(this);
		leftButton.setVisibility(View.VISIBLE);
	}

	// 检查手机SIM卡是否就绪可用
	public boolean hasSimCard() {
		boolean result;
		try {
			@SuppressWarnings("static-access")
			TelephonyManager telephonyManager = (TelephonyManager) this
					.getSystemService(this.TELEPHONY_SERVICE);
			int simState = telephonyManager.getSimState();

			// Only SIM_STATE_READY counts as usable. Any exception during the lookup is treated as
			// no SIM.
			result = TelephonyManager.SIM_STATE_READY == simState;
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

}
