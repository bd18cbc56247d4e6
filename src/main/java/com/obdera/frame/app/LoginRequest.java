/*
 * Builds the member login POST. The constructor fills the form fields, and pkey signs userName,
 * password, the request time and the configured personal key through EncryptUtil.encrypt.
 */
package com.obdera.frame.app;

import android.content.ContentValues;
import android.content.Context;

import com.android.volley.Response;
import com.obdera.chinaacc.assistant.app.util.AppConfig;
import com.obdera.lib.crypto.EncryptUtil;
import com.obdera.lib.util.AppUtils;
import com.obdera.lib.util.DateUtils;

/**
 * 学员登录：应答的 code、uid、username、sid、imgurl 等以 ContentValues 交给监听
 */
public class LoginRequest extends MemberRequest {

	public LoginRequest(Context context, String userName, String password,
			Response.ErrorListener errorListener, Response.Listener<ContentValues> listener) {
		super(AppConfig.getMemberApi() + "/mobile/member/login.shtm", listener, errorListener);
		// One time string feeds both the time field and pkey, so the sent time and the signed time
		// always match.
		String time = DateUtils.getCurrentTime();
		params.put("userName", userName);
		params.put("passWord", password);
		params.put("platformSource", "1");
		params.put("version", AppUtils.getVersionName(context));
		params.put("deviceid", AppUtils.getDeviceId(context));
		params.put("time", time);
		params.put("pkey", EncryptUtil.encrypt(userName + password + time + AppConfig.getLoginPersonalKey()));
	}
}
