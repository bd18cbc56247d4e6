/*
 * Hosts a WebView page under a title bar. onCreate reads the shared configuration, calls
 * beforeInit before the layout exists, and wires link handling and an error overlay. It then calls
 * initView and loadData before loading getUrl(). Every link the page opens is routed through
 * loadUrl, so a subclass can intercept navigation by overriding it.
 */
package com.obdera.frame.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.obdera.R;
import com.obdera.frame.config.AppConfig;

import java.util.Properties;

/**
 * 网页页面基类：标题栏与 WebView，加载 getUrl()；页面内的链接交给 loadUrl()
 */
public abstract class BaseWebActivity extends Activity {

	protected Context context;
	protected Properties properties;
	protected WebView webView;
	private TextView titleView;
	private View errorLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		properties = AppConfig.getInstance().getProperties();
		// Runs before setContentView, so the layout's views don't exist yet; only setup that needs
		// no views belongs in this hook.
		beforeInit();
		setContentView(R.layout.activity_baseweb_layout);
		titleView = (TextView) findViewById(R.id.web_bar_title);
		errorLayout = findViewById(R.id.web_error_layout);
		webView = (WebView) findViewById(R.id.base_web_wenView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				loadUrl(view, url);
				// Returning true stops the WebView from handling the url itself, which leaves the
				// decision to loadUrl.
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// The overlay stays visible until the retry button hides it.
				errorLayout.setVisibility(View.VISIBLE);
			}
		});
		findViewById(R.id.web_error_retry).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				errorLayout.setVisibility(View.GONE);
				webView.reload();
			}
		});
		initView();
		loadData();
		webView.loadUrl(getUrl());
	}

	/**
	 * Works only after onCreate has set titleView.
	 */
	public void setTitleText(String title) {
		titleView.setText(title);
	}

	protected void beforeInit() {
	}

	public void initView() {
	}

	protected void loadData() {
	}

	public abstract String getUrl();

	/** 页面内打开的链接 */
	public void loadUrl(WebView webView, String url) {
		webView.loadUrl(url);
	}
}
