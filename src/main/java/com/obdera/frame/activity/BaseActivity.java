/*
 * Base page that runs a fixed chain of empty hook methods from onCreate and onDestroy, so a
 * subclass overrides only the steps it needs. Every hook runs inside super.onCreate, so a
 * subclass's own onCreate code after that call runs after all of them. Views looked up in
 * findViews need their content set in one of the earlier layout hooks.
 */
package com.obdera.frame.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * 页面基类：onCreate 中依次调用各初始化钩子，子类按需覆盖
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * The simple class name, also copied into tag and logTag.
	 */
	protected String TAG = getClass().getSimpleName();
	protected String tag = TAG;
	protected String logTag = TAG;
	protected Context context;
	protected Activity activity;
	protected Handler handler;
	/** 本次显示开始的时间 */
	protected long startTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		activity = this;
		startTime = System.currentTimeMillis();
		// Only an application extending BaseApplication has an AppManager to register with.
		if (getApplication() instanceof BaseApplication) {
			((BaseApplication) getApplication()).getAppManager().addActivity(this);
		}
		initData();
		readIntentExtras();
		setupExtra();
		initLayout();
		initContentView();
		setLayout();
		setContentLayout();
		findViews();
		initView();
		initViews();
		initDialog();
		initHandler();
		setListeners();
		initListener();
		initListeners();
		addListeners();
		bindListeners();
		initServices();
		initBusiness();
		loadData();
		showData();
		showViews();
		onLoad();
	}

	@Override
	protected void onResume() {
		super.onResume();
		startTime = System.currentTimeMillis();
		onResume2();
	}

	@Override
	protected void onDestroy() {
		// The release hooks run before super.onDestroy, while the page's state is still in place.
		onUnload();
		release();
		releaseData();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
	}

	protected void initData() {}
	protected void readIntentExtras() {}
	protected void setupExtra() {}
	protected void initLayout() {}
	protected void initContentView() {}
	protected void setLayout() {}
	protected void setContentLayout() {}
	protected void findViews() {}
	protected void initView() {}
	protected void initViews() {}
	protected void initDialog() {}
	protected void initHandler() {}
	protected void setListeners() {}
	protected void initListener() {}
	protected void initListeners() {}
	protected void addListeners() {}
	protected void bindListeners() {}
	protected void initServices() {}
	protected void initBusiness() {}
	protected void loadData() {}
	protected void showData() {}
	protected void showViews() {}
	protected void onLoad() {}
	protected void onUnload() {}
	protected void onResume2() {}
	protected void release() {}
	protected void releaseData() {}
}
