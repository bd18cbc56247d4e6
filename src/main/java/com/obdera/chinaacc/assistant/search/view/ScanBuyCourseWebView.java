/*
 * Hosts a local blank HTML page and pushes content into it by calling the page's JavaScript
 * setContent function. Loading the page sets the initialized flag in onPageFinished. Until then,
 * loadContent and the handler retry every 100 ms and inject the latest pendingContent once the
 * flag is set. JavaScript alerts are confirmed without showing a dialog, and an empty bridge
 * object is exposed to scripts as "demo". A separate helper reports whether the SIM is ready.
 */
package com.obdera.chinaacc.assistant.search.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obdera.lib.codec.EscapeUtil;

public class ScanBuyCourseWebView extends WebView {
	private Context context;
	private String pendingContent;
	private JsBridge jsBridge;
	WebSettings settings;
	private final String blankUrl = "file:///android_asset/buy_course_blank.html";

	/**
	 * Set true by onPageFinished of the blank page; setInit lets callers change it as well.
	 */
	private boolean initialized = false;


	public ScanBuyCourseWebView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public ScanBuyCourseWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public ScanBuyCourseWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public boolean isInit() {
		return initialized;
	}

	public void setInit(boolean initialized) {
		this.initialized = initialized;
	}

	public void init() {
		// A transparent background lets the parent show through the page.
		setBackgroundColor(0);
		setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);// 滚动条
		settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setSaveFormData(false);
		settings.setSavePassword(false);
		settings.setSupportZoom(true);// 是否支持缩放
		// 处理js弹框
		this.setWebChromeClient(new BuyCourseChromeClient());
		jsBridge = new JsBridge();
		addJavascriptInterface(jsBridge, "demo");

		// The content injection depends on this page's setContent function, so any content that
		// arrives before the page finishes loading is deferred.
		loadUrl(blankUrl);

		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				setInit(true);

			}
		});

	}

	final class BuyCourseChromeClient extends WebChromeClient {
		@Override   
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result)   
        {  
          
			// Confirms the alert and returns true, so no alert dialog is shown.
			result.confirm();  
			return true; 
        }
		
		@Override   
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)   
        {     
            return true; 
        }
	}
	
	 /**
	  * This retries the injection after a delay. It injects only once isInit is true, and
	  * otherwise retries again after the same delay.
	  */
	 Handler handler=new Handler(){
		 @Override
		 public void handleMessage(Message msg) {
			 // The flag is checked again on each message, and each check reads pendingContent
			 // afresh, so the most recent content is the one injected.
			 if(isInit()){
				 loadUrl("javascript:setContent('" +EscapeUtil.escape(pendingContent) + "')");
			 }else{
				 sendEmptyMessageDelayed(0, 100);
			 }
		 };
	 }; 

	final class JsBridge {
		
	}
	/**
	 * Rewrites every "..", not only leading ones, to the fixed remote base so relative links
	 * resolve; e.g. "../media/a.html" becomes the base followed by "/media/a.html". If the page is
	 * ready it injects now, otherwise it starts a 100 ms retry chain. Two calls before init start
	 * two chains, and both inject the latest content.
	 */
	public void loadContent(String content) {
		
		// <a href=\"..\/media\/3\/css\/5\/1\/8\/1889\/338385.html"
		pendingContent = content.replace("..",
				"http://m.ebook.example/dzsbook");
		if(isInit()){
			loadUrl("javascript:setContent('" +EscapeUtil.escape(pendingContent) + "')");
		}else{
			handler.sendEmptyMessageDelayed(0, 100);
		}
	}

	/**
	 * 是否可用sim卡（5表示可用）
	 * 
	 * @return sim卡状态
	 */
	public boolean isCanUseSim() {
		boolean flag = false;
		try {
			TelephonyManager manager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// SIM_STATE_READY is the state 5 named in the Javadoc; any other state, or any
			// exception, gives false.
			flag = TelephonyManager.SIM_STATE_READY == manager.getSimState();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return flag;
	}
}
