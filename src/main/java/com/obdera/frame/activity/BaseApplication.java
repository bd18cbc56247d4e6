/*
 * Application base that sets the static instance and context, runs the config, directory and
 * database hooks in that order, and records every activity created or destroyed in its AppManager.
 * It also owns a lazily created Volley request queue whose requests are tagged so they can be
 * cancelled as a group.
 */
package com.obdera.frame.activity;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.obdera.frame.app.AppManager;
import com.obdera.frame.config.AppConfig;
import com.obdera.frame.db.DatabaseManager;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

/**
 * 应用基类：配置、目录、数据库与请求队列
 */
public class BaseApplication extends Application {

	public static final String TAG = "BaseApplication";
	/**
	 * Set at the start of onCreate; read before that, it is null.
	 */
	public static Context appContext;
	private static BaseApplication instance;
	private RequestQueue requestQueue;
	private final AppManager appManager = new AppManager();

	public static BaseApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		appContext = getApplicationContext();
		loadAppConfig();
		createSdCardDirectories();
		initDaos();
		// every screen, whatever its base class, is closed when the app exits
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityCreated(android.app.Activity a, android.os.Bundle state) {
				appManager.addActivity(a);
			}

			public void onActivityDestroyed(android.app.Activity a) {
				appManager.removeActivity(a);
			}

			public void onActivityStarted(android.app.Activity a) {}
			public void onActivityResumed(android.app.Activity a) {}
			public void onActivityPaused(android.app.Activity a) {}
			public void onActivityStopped(android.app.Activity a) {}
			public void onActivitySaveInstanceState(android.app.Activity a, android.os.Bundle state) {}
		});
	}

	protected void loadAppConfig() {
	}

	protected void createSdCardDirectories() {
	}

	protected void initDaos() {
		DatabaseManager.init(this);
	}

	/** 请求队列与图片加载（图片缓存在配置的 imagepath 目录，设置里的清除缓存清的就是它） */
	protected void initBaseServices() {
		getRequestQueue();
		// The folder comes from the imagepath property, resolved under external storage.
		File images = new File(Environment.getExternalStorageDirectory(),
				AppConfig.getInstance().getProperties().getProperty("imagepath"));
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.discCache(new UnlimitedDiscCache(images)).build());
	}

	public RequestQueue getRequestQueue() {
		// Created on first use.
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(this);
		}
		return requestQueue;
	}

	public <T> void addToRequestQueue(Request<T> req, String tag) {
		// An empty or null tag falls back to TAG, so cancelPendingRequests(TAG) also cancels every
		// request added without a tag.
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		getRequestQueue().add(req);
	}

	public <T> void addToRequestQueue(Request<T> req) {
		addToRequestQueue(req, TAG);
	}

	public void cancelPendingRequests(Object tag) {
		// Before any request is queued there is nothing to cancel, and the queue is not created
		// just for this.
		if (requestQueue != null) {
			requestQueue.cancelAll(tag);
		}
	}

	public void clearTag(String tag) {
		cancelPendingRequests(tag);
	}

	public AppManager getAppManager() {
		return appManager;
	}

	public AppManager getActivityManager() {
		return appManager;
	}
}
