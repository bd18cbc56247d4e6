/*
 * Abstract FragmentActivity base that runs a fixed hook sequence in onCreate, logs each lifecycle
 * step and reports resume and pause to the Umeng analytics agent. Each resume-to-pause span is
 * timed and its seconds are added to FrameSettings total use time.
 */
package com.obdera.chinaacc.assistant.app.fragment.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.AppConfig;
import com.obdera.frame.log.Logger;
import com.obdera.frame.settings.FrameSettings;
import com.umeng.analytics.MobclickAgent;

import java.util.Properties;

public abstract class BaseFragment extends FragmentActivity implements
		View.OnClickListener {
	protected Context context;
	protected String logTag = "BaseActivity";

	protected Properties properties;

	/**
	 * Reset at every onResume, so each pause measures only the latest visible stretch.
	 */
	protected long startTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// beforeInit runs before logTag and context are assigned, so it sees the "BaseActivity"
		// tag and a null context.
		beforeInit();
		logTag = this.getClass().getName();

		context = this;
		properties = AppConfig.getInstance().getProperties();

		initApp();

		initViews();
		loadData();
		afterInit();

		Logger.info(logTag, "创建");

	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.info(logTag, "重新显示");
		MobclickAgent.onResume(context);

		startTime = System.currentTimeMillis();
	}

	@Override
	public void onPause() {
		super.onPause();
		Logger.info(logTag, "暂停");
		MobclickAgent.onPause(context);
		// 通过开始和结束时间，计算在同一界面停留的时间
		long t = FrameSettings.getInstance().getTotalUseTime();
		// Integer division truncates; for example, 2999 ms counts as 2 s.
		long stayTime = (System.currentTimeMillis() - startTime) / 1000;
		FrameSettings.getInstance().setTotalUseTime(t + stayTime);
		Logger.info(logTag, "界面显示时长：" + String.valueOf(stayTime) + "秒");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Subclass cleanup runs after the framework's onDestroy.
		onRelease();
		Logger.info(logTag, "销毁");
	}

	@Override
	public void onClick(View arg0) {
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		BaseApplication base = (BaseApplication) getApplication();
		base.getActivityManager().removeActivity(this);
	}

	/**
	 * 初始化之前
	 */
	protected abstract void beforeInit();

	/**
	 * 初始化Context Activity的一些共同对象获取，如Utility对象等
	 */
	protected abstract void initApp();

	/**
	 * 初始化组件
	 */
	protected abstract void initViews();

	/**
	 * 载入数据
	 */
	protected abstract void loadData();

	/**
	 * 初始化之后
	 */
	protected abstract void afterInit();

	/**
	 * 销毁时释放资源
	 */
	protected abstract void onRelease();

}
