/*
 * Writes uid, mobile and user_name into the private "session" preferences in one synchronous
 * commit, replacing earlier values. It needs BaseApplication.appContext to be set.
 */
package com.obdera.session;

import android.content.Context;

import com.obdera.frame.activity.BaseApplication;

/**
 * 保存注册后的会话：uid、手机号、用户名
 */
public class SessionUtil {

	public static void saveSession(String uid, String mobile, String userName) {
		BaseApplication.appContext.getSharedPreferences("session", Context.MODE_PRIVATE).edit()
				.putString("uid", uid).putString("mobile", mobile).putString("user_name", userName).commit();
	}
}
