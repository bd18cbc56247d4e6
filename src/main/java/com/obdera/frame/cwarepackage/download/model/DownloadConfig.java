/*
 * Singleton over the "download_config" store, which needs BaseApplication.appContext set first.
 * Wifi-only is true when unset, and the download path falls back to the caller's default.
 */
package com.obdera.frame.cwarepackage.download.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdera.frame.activity.BaseApplication;

/**
 * 下载设置：仅 wifi 下载、下载目录与已下载视频的密钥
 */
public class DownloadConfig {

	private static DownloadConfig instance;
	private final SharedPreferences prefs = BaseApplication.appContext
			.getSharedPreferences("download_config", Context.MODE_PRIVATE);

	public static synchronized DownloadConfig getInstance() {
		if (instance == null) {
			instance = new DownloadConfig();
		}
		return instance;
	}

	public boolean isWifiOnly() {
		return prefs.getBoolean("wifi_only", true);
	}

	public String getDownloadPath(String defaultPath) {
		return prefs.getString("download_path", defaultPath);
	}

	/**
	 * Each key is stored under "key_" plus the name, so name "v1" uses "key_v1"; an unknown name
	 * reads as an empty string.
	 */
	public void setKey(String name, String key) {
		prefs.edit().putString("key_" + name, key).commit();
	}

	public String getKey(String name) {
		return prefs.getString("key_" + name, "");
	}
}
