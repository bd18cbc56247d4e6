/*
 * Throttles requests per key using timestamps in the "request_time" store: callers check
 * canRequest first and call record once the request has been made.
 */
package com.obdera.frame.request;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdera.frame.activity.BaseApplication;

/**
 * 请求节流：同一个 key 在 days 天内只请求一次
 */
public class RequestLimiter {

	private static SharedPreferences prefs() {
		return BaseApplication.appContext.getSharedPreferences("request_time", Context.MODE_PRIVATE);
	}

	/** 距上次记录已满 days 天（或从未记录）则为 true */
	public static boolean canRequest(int days, String key) {
		long last = prefs().getLong(key, 0);
		// A key that was never recorded reads as 0 and passes. With days 7 the gap must reach
		// 604,800,000 ms, which is computed as a long to avoid int overflow.
		return System.currentTimeMillis() - last >= days * 24L * 3600 * 1000;
	}

	/** 记录 key 本次请求成功的时间 */
	public static void record(String key) {
		prefs().edit().putLong(key, System.currentTimeMillis()).commit();
	}
}
