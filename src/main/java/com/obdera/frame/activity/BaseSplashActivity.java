/*
 * Drives a splash screen. onCreate registers the activity with the application's manager when the
 * application is a BaseApplication, runs the empty hooks in a fixed order, and runs any database
 * upgrade synchronously. It then schedules setUpdateEnable after append milliseconds. A subclass
 * must call setDatabaseUpgrade from one of the hooks, because the upgrade is checked only after
 * loadData returns.
 */
package com.obdera.frame.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.obdera.frame.db.BaseDbUpgrade;

/**
 * 启动页基类：初始化钩子之后执行数据库升级，
 * 再经过 append 毫秒调用 setUpdateEnable() 进入启动流程
 */
public class BaseSplashActivity extends Activity {

	/** 启动页停留的毫秒数 */
	public static int append = 0;
	protected String tag = getClass().getSimpleName();
	protected Context context;
	protected Handler mHandler = new Handler();
	protected long startTime;
	private BaseDbUpgrade databaseUpgrade;
	/**
	 * Skips setUpdateEnable when the activity is already finishing, for example when the user left
	 * before the delay ran out.
	 */
	private final Runnable startRunnable = new Runnable() {
		@Override
		public void run() {
			if (!isFinishing()) {
				setUpdateEnable();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		startTime = System.currentTimeMillis();
		if (getApplication() instanceof BaseApplication) {
			((BaseApplication) getApplication()).getAppManager().addActivity(this);
		}
		initSplash();
		initLayout();
		initContentView();
		initData();
		findViews();
		setListeners();
		initHandler();
		loadData();
		if (databaseUpgrade != null) {
			databaseUpgrade.run();
		}
		// The delay starts here, so time spent in the hooks and the upgrade adds to the visible
		// splash time.
		new Handler().postDelayed(startRunnable, append);
	}

	protected void setDatabaseUpgrade(BaseDbUpgrade upgrade) {
		this.databaseUpgrade = upgrade;
	}

	protected void initSplash() {}
	protected void initLayout() {}
	protected void initContentView() {}
	protected void initData() {}
	protected void findViews() {}
	protected void setListeners() {}
	protected void initHandler() {}
	protected void loadData() {}
	protected void setUpdateEnable() {}
}
