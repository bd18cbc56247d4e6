/*
 * Shows a spinning loading screen after a code scan, parses the scanned text from the "URI" extra,
 * and then either requests the scan result or hands text it does not recognise to the system.
 * parseScanUri writes a source id and token through PageExtra's static setters, and
 * fetchScanResult reads them back, so parsing has to run first. The request reports back through
 * the listener, which keeps the result and calls showResult. showResult opens ScanResultActivity
 * after one second and finishes this page after 1.5 seconds.
 */
package com.obdera.chinaacc.assistant.search.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.app.entity.PageExtra;
import com.obdera.chinaacc.assistant.app.ui.base.AppBaseActivity;
import com.obdera.chinaacc.assistant.app.util.ToastUtil;
import com.obdera.chinaacc.assistant.search.bean.ScanResult;
import com.obdera.chinaacc.assistant.search.callback.ResultCallback;
import com.obdera.chinaacc.assistant.search.point.ScanResultRequest;
import com.obdera.frame.log.Logger;
import com.obdera.lib.util.NetworkUtils;
import com.obdera.lib.util.StringUtils;

/**
 * 扫描进入的loading页面
 */
public class ScanLoadingActivity extends AppBaseActivity {
	private ImageView loadingCircle;
	private String uri;
	private ScanResult scanResult;
	private ScanResultRequest loader;
	/**
	 * Maps the request's message codes: 0 carries a ScanResult in msg.obj and shows data, -1 and
	 * -2 both show the empty result, and any other code is ignored.
	 */
	private ResultCallback listener = new ResultCallback() {
		@Override
		public void onResult(Message msg) {
			switch (msg.what) {
			case 0:
				// Kept in a field because the delayed runnable in showResult reads it later; on
				// the failure codes it is not touched, so it stays null unless an earlier result
				// set it.
				scanResult = (ScanResult) msg.obj;
				showResult(true);
				break;
			case -1:
				showResult(false);
				break;
			case -2:
				showResult(false);
				break;
			default:
				break;
			}
		};

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_loading);
		loadingCircle = (ImageView) findViewById(R.id.loading_circle);
		startLoadingAnimation();
		// fetchScanResult reads the token that this call stores in PageExtra, so these two calls
		// must stay in this order.
		parseScanUri();
		fetchScanResult();
	}

	/**
	 * 开始缓冲动画
	 */
	private void startLoadingAnimation() {
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.rotate_loading_circle);
		LinearInterpolator lin = new LinearInterpolator();
		animation.setInterpolator(lin);
		if (animation != null) {
			loadingCircle.startAnimation(animation);
		}
	}

	/**
	 * 解析内容
	 */
	private void parseScanUri() {
		// 扫描内容
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			uri = bundle.getString("URI");
		}
		Logger.d("", "scanUri " + uri);
		if (StringUtils.isEmpty(uri)) {
			Toast.makeText(this, "扫描内容为空", Toast.LENGTH_SHORT).show();
			// finish() does not leave onCreate, so fetchScanResult still runs after this branch.
			finish();
		} else {
			if (uri != null) {
				// Recognised text has exactly one "=" and one "_" after it, for example
				// "a?id=123_abc" gives source id "123" and token "abc"; any other count of either
				// separator falls through to the system handler below.
				String[] splitStr1 = uri.split("=");
				if (splitStr1 != null && splitStr1.length == 2) {
					String[] sdStr = splitStr1[1].split("_");
					if (sdStr != null && sdStr.length == 2) {
						String sId = sdStr[0];
						String token = sdStr[1];
						PageExtra.setSourceId(sId);
						PageExtra.setToken(token);
						return;
					}
				}
			}
			// 不是可识别的内容，交给系统打开
			PageExtra.setSourceId("-1");
			PageExtra.setToken(null);
			Uri rUri = Uri.parse(uri);
			// startActivity throws when no installed app can view the URI; the exception is
			// swallowed and the page finishes either way.
			try {
				Intent tag = new Intent(Intent.ACTION_VIEW, rUri);
				startActivity(tag);
			} catch (Exception exception) {

			}
			finish();
		}
	}

	/**
	 * 请求扫描结果
	 */
	private void fetchScanResult() {
		// An empty token means the scan was not recognised, so there is nothing to request.
		if (StringUtils.isEmpty(PageExtra.getToken())) {
			return;
		} else {
			if (NetworkUtils.isNetworkAvailable(this)) {
				// Created on first use and then reused, so the same listener gets every result.
				if (loader == null) {
					loader = new ScanResultRequest(listener);
				}
				// the scanned code's book
				loader.setBookId(PageExtra.getSourceId());
				loader.requestScanResult();
			} else {
				// Offline, only a toast is shown; no result page is opened and the loading page
				// stays on screen.
				ToastUtil.showIconToast(ScanLoadingActivity.this,
						R.drawable.alert_icon_warn, R.string.please_online_fault);
			}
		}
	}

	/**
	 * 显示对应的扫描结果
	 * 
	 * @param hasData
	 */
	private void showResult(final boolean hasData) {
		// 延迟一秒后显示结果
		new Handler().postDelayed(new Runnable() {
			// Runs one second after the result arrives, unless the user has left the page.
			public void run() {
				// Skips opening the result page if this activity is already finishing, for example
				// after the user pressed back.
				if (isFinishing()) {
					return;
				}
				Intent intent = new Intent(context, ScanResultActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("hasData", hasData);
				// scanResult can be null here when hasData is false.
				bundle.putSerializable("scanResult", scanResult);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}, 1000);

		// 1.5 秒后 结束当前Loading 页面
		new Handler().postDelayed(new Runnable() {
			// Runs half a second after the result page is launched at 1000 ms, so the loading page
			// closes only after that.
			public void run() {
				finish();
			}
		}, 1500);
	}

}
