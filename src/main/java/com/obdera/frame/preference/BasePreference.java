/*
 * Base for stores over the "user_prefs" file; the protected constructor needs
 * BaseApplication.appContext to be set already. Each setter writes one string key through put, and
 * readUid returns an empty string when no uid is stored.
 */
package com.obdera.frame.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdera.frame.activity.BaseApplication;

/**
 * 配置存储基类
 */
public class BasePreference {

	protected SharedPreferences preferences;

	protected BasePreference() {
		preferences = BaseApplication.appContext.getSharedPreferences("user_prefs",
				Context.MODE_PRIVATE);
	}

	public String readUid() {
		return preferences.getString("uid", "");
	}

	public void writeUid(String uid) {
		put("uid", uid);
	}

	/**
	 * commit writes synchronously, so the value is on disk when the setter returns.
	 */
	private void put(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	/** 帐号即用户名，与登录保存的 user_name 为同一项 */
	public void setAccount(String v) { put("user_name", v); }
	public void setAddress(String v) { put("address", v); }
	public void setBirthday(String v) { put("birthday", v); }
	public void setEmail(String v) { put("email", v); }
	public void setHeadImageUrl(String v) { put("head_image_url", v); }
	public void setNickName(String v) { put("nick_name", v); }
	public void setRealName(String v) { put("real_name", v); }
}
