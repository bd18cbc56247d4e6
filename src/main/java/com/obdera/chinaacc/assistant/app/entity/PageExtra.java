package com.obdera.chinaacc.assistant.app.entity;

import android.os.Environment;

import com.obdera.chinaacc.assistant.app.settings.UserPrefs;
import com.obdera.frame.config.AppConfig;

import java.io.File;

/**
 * 当前会话：登录的学员（uid、sid、用户名）、版本号与页面间传递的值
 */
public class PageExtra {

	private static String uid = "";
	private static String sid = "";
	private static String userName = "";
	private static boolean loggedIn;
	private static String version = "";
	private static String token = "";
	private static String sourceId = "";
	private static String faqExtra = "";
	private static int screenWidth;
	private static int screenHeight;

	/** 学员uid */
	public static String getUid() {
		return uid;
	}

	public static void setUid(String id) {
		uid = id;
	}

	/** 上次登录保存的uid */
	public static String getStoredUid() {
		return UserPrefs.getInstance().getUid();
	}

	/** 登录返回的sid */
	public static String getSid() {
		return sid;
	}

	public static void setSid(String s) {
		sid = s;
	}

	/** 用户名，也是聊天账号 */
	public static String getUserName() {
		return userName;
	}

	public static void setUserName(String name) {
		userName = name;
	}

	public static boolean isLoggedIn() {
		return loggedIn;
	}

	public static void setLoggedIn(boolean b) {
		loggedIn = b;
	}

	/** 应用版本号 */
	public static String getVersion() {
		return version;
	}

	public static void setVersion(String v) {
		version = v;
	}

	/** 扫描得到的页码 */
	public static String getToken() {
		return token;
	}

	public static void setToken(String t) {
		token = t;
	}

	public static String getSourceId() {
		return sourceId;
	}

	public static void setSourceId(String s) {
		sourceId = s;
	}

	public static void setFaqExtra(String s) {
		faqExtra = s;
	}

	public static int getScreenWidth() {
		return screenWidth;
	}

	public static void setScreenWidth(int w) {
		screenWidth = w;
	}

	public static int getScreenHeight() {
		return screenHeight;
	}

	public static void setScreenHeight(int h) {
		screenHeight = h;
	}

	/** 下载目录 */
	public static String getDownloadPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
				+ AppConfig.getInstance().getProperties().getProperty("downloadpath");
	}
}
