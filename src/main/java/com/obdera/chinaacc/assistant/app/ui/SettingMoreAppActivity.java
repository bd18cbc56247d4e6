/*
 * Shows a list of recommended apps, first from the local store when it has any and then from a
 * network request whose result replaces the list. A successful non-empty response is saved on a
 * background thread and shown. A failed request falls back to the stored apps, or shows a warning
 * when there are none. onCreate sets up data, views and listeners once, and loadData runs again on
 * every onResume. Both request listeners share recommendApps and redraw through refreshAdapter.
 */
package com.obdera.chinaacc.assistant.app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.app.adapter.AppRecommendAdapter;
import com.obdera.chinaacc.assistant.app.dao.MoreAppDao;
import com.obdera.chinaacc.assistant.app.dao.MoreAppSaveTask;
import com.obdera.chinaacc.assistant.app.entity.StudyRecord;
import com.obdera.chinaacc.assistant.app.request.AppListRequest;
import com.obdera.chinaacc.assistant.app.ui.base.AppBaseActivity;
import com.obdera.chinaacc.assistant.app.util.ToastUtil;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.EncryptUtil;
import com.obdera.lib.util.AppUtils;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.NetworkUtils;
import com.obdera.lib.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设置更多应用
 */

public class SettingMoreAppActivity extends AppBaseActivity implements
		OnClickListener {

	private Context context;
	private ListView listView;
	private AppRecommendAdapter recommendAdapter;
	private TextView titleView;
	private ImageView backView;

	// 获取推荐应用列表
	private List<StudyRecord> recommendApps;
	private MoreAppDao recommendManager;

	/**
	 * Runs when the list request succeeds.
	 */
	Response.Listener<List<StudyRecord>> recommendListCallback = new Response.Listener<List<StudyRecord>>() {

		@Override
		public void onResponse(List<StudyRecord> recommends) {

			// A null or empty response keeps whatever list is already shown, and no warning
			// appears.
			if (recommends != null && recommends.size() > 0) {
				// 保存应用推荐列表
				new Thread(new MoreAppSaveTask(context, recommends)).start();

				// 获取内容
				recommendApps = recommends;
				// 显示更多应用列表
				refreshAdapter();
			}

			// Dismissed in every case, so the loading dialog cannot stay up after a response.
			dismissLoadingDialog();
		}
	};

	Response.ErrorListener recommendErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// On a failed request, the stored list is the fallback; the warning appears only when
			// the store is empty.
			if (recommendManager.hasApps()) {
				recommendApps = recommendManager.getAllApps();
				refreshAdapter();

			} else {
				ToastUtil.showIconToast(SettingMoreAppActivity.this,
						R.drawable.alert_icon_warn, R.string.mareapp_online_fault);
			}
			dismissLoadingDialog();
		}
	};

	@Override
	protected void initData() {
		// Must run before initView and loadData, since both use context, recommendManager or
		// recommendApps.
		context = this;
		recommendManager = new MoreAppDao(context);
		recommendApps = new ArrayList<StudyRecord>();
	}

	@Override
	protected void initView() {
		listView = (ListView) findViewById(R.id.lv_recommend);
		titleView = (TextView) findViewById(R.id.tv_head_title);
		backView = (ImageView) findViewById(R.id.iv_head_left);
		titleView.setText("推荐应用");
		backView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initListener() {
		backView.setOnClickListener(this);
	}

	@Override
	public void loadData() {
		showLoadingDialog(R.string.data_loading);
		// When stored apps exist they are shown and the dialog is closed at once, but the network
		// request still follows to refresh them.
		if (recommendManager.hasApps()) {
			recommendApps = recommendManager.getAllApps();
			refreshAdapter();
			dismissLoadingDialog();
		}
		requestRecommendList();
	}

	private void refreshAdapter() {
		// A null adapter means this is the first fill of the list.
		recommendAdapter = (AppRecommendAdapter) listView.getAdapter();
		if (recommendAdapter == null) {

			if (recommendApps != null && !recommendApps.isEmpty()) {
				recommendAdapter = new AppRecommendAdapter(context,
						recommendApps);
				listView.setAdapter(recommendAdapter);
			} else {
				ToastUtil.showIconToast(context, R.drawable.alert_icon_warn,
						R.string.please_online_fault);
			}
		} else {

			// Once an adapter exists it is always replaced, even when recommendApps is empty.
			recommendAdapter = new AppRecommendAdapter(context, recommendApps);
			listView.setAdapter(recommendAdapter);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.iv_head_left:
			finish();
			break;
		}
	}

	private void requestRecommendList() {
		if (NetworkUtils.isConnected(context)) {
			String appkey = AppUtils.getAppKey(context);
			String time = DateUtils.format(new Date());
			String personalKey = com.obdera.chinaacc.assistant.app.util.AppConfig
					.getLoginPersonalKey();
			// The key signs the request by encrypting the current time, app key and personal key
			// joined in that order; time is also sent as its own parameter.
			String pkey = EncryptUtil.encrypt(time + appkey + personalKey);

			String preTime = "";
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("pkey", pkey);
			paramMap.put("time", time);
			paramMap.put("appKey", appkey);
			paramMap.put("preTime", preTime);
			String url = StringUtils
					.buildUrl("http://manage.mobile.service.example/analysisApi/getReccommendList.shtm",
							paramMap);
			Logger.i("MoreAppRequest", url);
			BaseApplication
					.getInstance()
					.getRequestQueue()
					.add(
							new AppListRequest(url,
									recommendListCallback, recommendErrorListener));
		} else {
			// Offline, neither listener will run, so the dialog is closed here.
			ToastUtil.showIconToast(context, R.drawable.alert_icon_warn,
					R.string.please_online_fault);
			dismissLoadingDialog();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		initView();
		initListener();
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_app_recmmend);
	}

	@Override
	public void onResume() {
		super.onResume();
		loadData();
	}
}
