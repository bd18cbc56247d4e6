/*
 * Reads the active network from ConnectivityManager. Every connection check passes through
 * isConnected, and isWifi adds a test of the network type.
 */
package com.obdera.lib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetworkUtils {

	private static NetworkInfo info(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when the service is unavailable or there is no active network; both callers then
		// return false.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isConnected(Context context) {
		NetworkInfo info = info(context);
		return info != null && info.isConnected();
	}

	public static boolean isNetworkAvailable(Context context) {
		return isConnected(context);
	}

	public static boolean isNetworkConnected(Context context) {
		return isConnected(context);
	}

	public static boolean isOnline(Context context) {
		return isConnected(context);
	}

	public static boolean isWifi(Context context) {
		NetworkInfo info = info(context);
		// Mobile data or any other network type gives false, even when it is connected.
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
