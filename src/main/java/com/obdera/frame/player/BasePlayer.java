/*
 * Base for full-screen course players. onCreate reads the course and video extras, then registers
 * headset and connectivity receivers that forward to abstract hooks a subclass implements. Headset
 * events and phone call state share the same two listeners: every "end" report reaches
 * onHeadsetPlugIn and every "start" report reaches onHeadsetPlugOut. A bright-screen wake lock is
 * held from onResume to onPause. onDestroy undoes the registrations and releases the player, the
 * paper UI and the paper controller.
 */
package com.obdera.frame.player;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obdera.R;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.frame.player.listener.CallEndListener;
import com.obdera.frame.player.listener.CallStartListener;
import com.obdera.frame.player.listener.ConnectNetReceiver;
import com.obdera.frame.player.listener.HeadPhonePlugReceiver;
import com.obdera.frame.player.listener.NetworkChangeListener;
import com.obdera.frame.player.listener.PhoneCallListener;
import com.obdera.frame.player.paper.PaperController;
import com.obdera.frame.player.paper.PaperUI;
import com.obdera.frame.player.playback.BasePlayerView;

import java.util.ArrayList;

/**
 * 播放类主框架
 * 
 */
public abstract class BasePlayer extends BaseActivity {
	protected BasePlayerView player;
	protected String coursewareId, coursewareName, coursewareUrl,
			courseId;
	/**
	 * A raw list taken from the "videos" serializable extra in readIntentExtras.
	 */
	protected ArrayList videos;

	protected boolean autoResume = true;
	// 是否自动播放下一个
	protected boolean autoPlayNext = true;
	protected boolean isFullScreen = false;
	protected boolean isPaused = false;
	protected boolean isLocked = false;
	protected boolean isSeeking = false;

	protected TelephonyManager telephonyManager;
	protected ViewGroup controlPanel;

	protected KeyguardManager.KeyguardLock keyguardLock;

	protected HeadPhonePlugReceiver headPhoneReceiver;

	protected PowerManager.WakeLock wakeLock;
	protected View previousButton, playButton, nextButton, showToolButton,
			speedButton, backButton;

	protected TextView progressTextView, titleTextView;

	private PhoneCallListener phoneStateListener;

	protected ConnectNetReceiver connectNetReceiver;

	protected int lastPosition = -1, seekPosition = -1;

	protected float playbackSpeed = -1;
	protected int playbackRate = 1;
	protected int videoIndex = 1;
	protected String url = "";
	// 进度控制
	protected SeekBar trackSeekBar;
	/** 是否显示控制条 */
	protected boolean showControls = true;
	/** 是否显示速度调整 */
	protected boolean showSpeed = true;
	/**
	 * Read in initServices to decide whether a PaperController is obtained, so a subclass must set
	 * it before that method runs.
	 */
	protected boolean usePaperUI = true;
	/** 是否显示进度条 */
	protected boolean showProgress = true;
	protected PaperUI paperUI;
	protected PaperController paperController;

	/**
	 * This single CallEndListener is given to both the headset receiver and the phone call
	 * listener, so the end of a call also reaches onHeadsetPlugIn.
	 */
	private CallEndListener headsetPlugInListener = new CallEndListener() {
		@Override
		public void onCallEnd() {
			onHeadsetPlugIn();
		}
	};

	/**
	 * This listener is shared in the same way, so the start of a call also reaches
	 * onHeadsetPlugOut.
	 */
	private CallStartListener headsetPlugOutListener = new CallStartListener() {
		@Override
		public void onCallStart() {
			onHeadsetPlugOut();
		}
	};

	/** 网络监听 */
	private NetworkChangeListener networkListener = new NetworkChangeListener() {
		@Override
		public void onConnected() {
			onNetworkConnected();
		}

		@Override
		public void onDisconnected() {
			onNetworkDisconnected();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.log(TAG, "onCreate");
		// 设置全屏
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The extras are read before anything else in this method. The launching intent must carry
		// an extras bundle, because readIntentExtras dereferences it directly.
		readIntentExtras();
		// Both receivers registered here are unregistered in onDestroy, so every onCreate is
		// paired with one onDestroy.
		registerHeadsetReceiver();
		registerNetworkReceiver();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Logger.log(TAG, newConfig.toString());
	}

	protected abstract void onHeadsetPlugIn();

	protected abstract void onHeadsetPlugOut();

	/** 网络恢复时候的操作 */
	protected abstract void onNetworkConnected();

	/** 网络中断时候的操作 */
	protected abstract void onNetworkDisconnected();

	/**
	 * 注册耳机监听
	 */
	protected void registerHeadsetReceiver() {
		headPhoneReceiver = new HeadPhonePlugReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.HEADSET_PLUG");
		registerReceiver(headPhoneReceiver, filter);
		headPhoneReceiver.setEndListener(headsetPlugInListener);
		headPhoneReceiver.setStartListener(headsetPlugOutListener);
	}

	/**
	 * 注册网络监听
	 */
	protected void registerNetworkReceiver() {
		connectNetReceiver = new ConnectNetReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectNetReceiver, filter);
		connectNetReceiver.setNetworkListener(networkListener);
	}

	/**
	 * 反注册网络监听
	 */
	private void unregisterNetworkReceiver() {
		unregisterReceiver(connectNetReceiver);
	}

	/**
	 * 反注册耳机监听
	 */
	private void unregisterHeadsetReceiver() {
		unregisterReceiver(headPhoneReceiver);
		// Clearing the listeners drops the receiver's references to this activity's inner listener
		// objects.
		headPhoneReceiver.setEndListener((CallEndListener) null);
		headPhoneReceiver.setStartListener((CallStartListener) null);
	}

	/**
	 * 读取播放参数
	 */
	protected void readIntentExtras() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		courseId = bundle.getString("cwID");
		coursewareId = bundle.getString("cwareID");
		coursewareUrl = bundle.getString("cwareUrl");
		coursewareName = bundle.getString("cwareName");
		// If "index" is missing, Bundle.getInt returns 0, which replaces the field's initial value
		// of 1.
		videoIndex = bundle.getInt("index");
		videos = (ArrayList) bundle.getSerializable("videos");
		url = bundle.getString("url");
		Logger.log(TAG, "cwID=" + courseId + " cwareID=" + coursewareId
				+ " cwareUrl=" + coursewareUrl + " videoIndex=" + videoIndex
				+ " url=" + url);
	}

	/** 初始化系统服务 */
	@Override
	protected void initServices() {
		keyguardLock = ((KeyguardManager) this
				.getSystemService(KEYGUARD_SERVICE))
				.newKeyguardLock(getLocalClassName());
		telephonyManager = (TelephonyManager) this
				.getSystemService(TELEPHONY_SERVICE);
		phoneStateListener = new PhoneCallListener();
		// Phone calls reuse the headset listeners, so a call pauses or resumes playback through
		// the same subclass hooks.
		phoneStateListener.setEndListener(headsetPlugInListener);
		phoneStateListener.setStartListener(headsetPlugOutListener);
		telephonyManager.listen(phoneStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);
		if (usePaperUI) {
			paperController = PaperController.getInstance(context);
		}
	}

	/**
	 * 初始化所有view
	 */
	@Override
	protected void initViews() {
		backButton = findViewById(R.id.backButton);
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		trackSeekBar = (SeekBar) findViewById(R.id.trackSeekbar);
		progressTextView = (TextView) findViewById(R.id.progressTextView);
		previousButton = findViewById(R.id.previousButton);
		playButton = findViewById(R.id.playButton);
		nextButton = findViewById(R.id.nextButton);
		showToolButton = findViewById(R.id.showToolButton);
		speedButton = findViewById(R.id.speedButton);
	}

	/**
	 * 释放各变量
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unregisterHeadsetReceiver dereferences headPhoneReceiver, so it must run before the
		// field is set to null below.
		unregisterHeadsetReceiver();
		unregisterNetworkReceiver();
		// onPause normally releases the lock already, so here the lock is usually null and this
		// call only logs.
		releaseWakeLock();
		telephonyManager = null;
		keyguardLock = null;
		headPhoneReceiver = null;
		if (phoneStateListener != null) {
			phoneStateListener.setEndListener(null);
			phoneStateListener.setStartListener(null);
			phoneStateListener = null;
		}
		if (player != null) {
			player.release();
		}
		if (paperUI != null) {
			paperUI.release();
		}
		if (paperController != null) {
			paperController.release();
		}
		BaseApplication.getInstance().clearTag(TAG);
		Logger.log(TAG, "onDestroy");
	}

	@Override
	protected void onStart() {
		super.onStart();
		Logger.log(TAG, "onStart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		acquireWakeLock();
	}

	private void acquireWakeLock() {
		Logger.log("", "屏幕唤醒打开");
		// 已持有的唤醒锁不再重复申请
		if (wakeLock != null && wakeLock.isHeld()) {
			return;
		}
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness during playback.
		// ON_AFTER_RELEASE keeps it lit a little longer after the lock is released.
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
				| PowerManager.ON_AFTER_RELEASE, getLocalClassName());
		wakeLock.acquire();
	}

	private void releaseWakeLock() {
		Logger.log("", "屏幕唤醒关闭");
		if (wakeLock != null) {
			wakeLock.release();
			// The field is cleared, so the next onResume creates a new lock. The isHeld check
			// above therefore only stops a second acquire while a lock is still held.
			wakeLock = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// This is paired with acquireWakeLock in onResume, so the screen is kept on only while the
		// player is in the foreground.
		releaseWakeLock();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
