/*
 * Displays HTML from the intent's "content" extra in a WebView-based QuestionScaleImageView, with
 * buttons to close, zoom in and zoom out. The view is given a handler, and a message with what ==
 * 1 finishes the activity. Pending messages are cleared in onDestroy. Scale changes reported
 * through the listener trigger a redraw of the root layout.
 */
package com.obdera.chinaacc.assistant.search.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.app.ui.base.AppBaseActivity;
import com.obdera.chinaacc.assistant.search.view.QuestionScaleImageView;

public class ShowImageActivity extends AppBaseActivity implements
		QuestionScaleImageView.ScaleChangedListener {

	private QuestionScaleImageView imageView;
	private Button closeButton;
	private String content;
	private Button enlargeButton;
	private Button narrowButton;
	private RelativeLayout rootLayout;

	/**
	 * Only what == 1 acts, closing the screen; every other message is ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				finish();
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void initData() {
		super.initData();
		Intent intent = getIntent();
		content = intent.getStringExtra("content");
	}

	@Override
	protected void initContentView() {
		super.initContentView();
		setContentView(R.layout.activity_show_image);
	}

	@SuppressLint("NewApi")
	@Override
	protected void initViews() {
		super.initViews();
		rootLayout = (RelativeLayout) findViewById(R.id.root);
		imageView = (QuestionScaleImageView) findViewById(R.id.show_image_wv);
		imageView.setHandler(handler);
		WebSettings settings = imageView.getSettings();
		// Pinch zoom is enabled.
		settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        // setDisplayZoomControls exists only from Honeycomb on. There it hides the on-screen zoom
        // buttons while pinch zoom keeps working.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
        	settings.setDisplayZoomControls(false);
		}
		settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		closeButton = (Button) findViewById(R.id.close_image_btn);
		enlargeButton = (Button) findViewById(R.id.enlarge_image_btn);
		narrowButton = (Button) findViewById(R.id.narrow_image_btn);
	}

	@Override
	protected void bindListeners() {
		super.bindListeners();
		closeButton.setOnClickListener(this);
		enlargeButton.setOnClickListener(this);
		narrowButton.setOnClickListener(this);
		imageView.setScaleChangedListener(this);
	}

	@Override
	protected void loadData() {
		super.loadData();
		// Loads the string as UTF-8 HTML with an empty base URL.
		imageView.loadDataWithBaseURL("", content, "text/html", "UTF-8", "");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops queued messages so a pending close message does not run after destruction.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.close_image_btn:
			finish();
			break;
		case R.id.enlarge_image_btn:
			imageView.zoomIn();
			break;
		case R.id.narrow_image_btn:
			imageView.zoomOut();
			break;
		default:
			break;
		}
	}

	@Override
	public void onScaleChanged() {
		// Forces the root layout to redraw after the view's scale changes.
		rootLayout.invalidate();
	}
}
