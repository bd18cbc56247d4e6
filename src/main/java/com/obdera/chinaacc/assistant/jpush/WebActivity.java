/*
 * Shows a web page whose title and address come from the launching intent's "Title" and "Url"
 * extras, in a WebView with JavaScript on. Links clicked in the page load in the same view and
 * open a loading dialog, which onPageFinished dismisses together with the progress bar, while the
 * chrome client feeds load progress into the bar. The back key steps back through the WebView
 * history before leaving the activity. The BaseActivity hooks are left empty and all setup runs in
 * onCreate.
 */
package com.obdera.chinaacc.assistant.jpush;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.app.util.LoadingDialog;
import com.obdera.chinaacc.assistant.app.util.ViewUtils;
import com.obdera.frame.activity.BaseActivity;

public class WebActivity extends BaseActivity {
	private WebView webView;
	private ProgressBar progressBar;
	private TextView titleView;
	private ImageView backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		initPageViews();
		Intent intent = getIntent();
		if (intent != null) {
			// Concatenating with "" turns a missing extra into the text "null" rather than passing
			// a null reference to setText.
			String title = intent.getStringExtra("Title");
			titleView.setText("" + title);
		} else {
			titleView.setText("");
		}
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// A range of 0 to 100 matches the newProgress values reported by onProgressChanged.
		progressBar.setMax(100);
		webView = (WebView) findViewById(R.id.webView);

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				view.loadUrl(url);
				// 加载链接时显示加载对话框
				showLoading();
				return true; // 返回true表示由当前WebView加载链接
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// The bar is hidden here as well as at progress 100, so it goes away whichever
				// callback comes first.
				view.setVisibility(View.VISIBLE);

				super.onPageFinished(view, url);
				hideLoading();
				progressBar.setVisibility(View.GONE);// 结束后隐藏bar
			}
		});
		// 设置进度条的隐藏
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar is hidden without setting its progress; nothing here makes it
				// visible again, so later pages load without it.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);// 结束后隐藏bar
				} else {
					progressBar.setProgress(newProgress);// 更新进度
				}
			}
		});
		Intent intent2 = getIntent();
		if (intent2 != null) {
			String url = intent2.getStringExtra("Url");
			webView.loadUrl(url);
		}

	}

	@Override
	protected void initData() {

	}
	@Override
	protected void loadData() {

	}

	@Override
	protected void findViews() {

	}

	@Override
	protected void setListeners() {

	}

	@Override
	protected void showData() {

	}

	@Override
	protected void release() {

	}

	private void initPageViews() {
		titleView = (TextView) findViewById(R.id.tv_head_title);
		backButton = (ImageView) findViewById(R.id.iv_head_left);
		findViewById(R.id.iv_head_left).setVisibility(View.VISIBLE);
		ViewUtils.expandTouchArea(backButton, 10, 10, 10, 10);
	}

	/**
	 * Created on the first clicked link and reused; hideLoading does nothing before then.
	 */
	LoadingDialog loadingDialog;

	private void showLoading() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this, "加载中...",
					android.R.style.Theme_Translucent_NoTitleBar);
		}
		loadingDialog.show();
	}

	private void hideLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed only while the WebView has history; otherwise the default
		// handling closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
