/*
 * Builds the member registration POST. The constructor fills the account, contact and client
 * fields, and pkey signs userName, mobile, the request time and the personal key through
 * EncryptUtil.encrypt.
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
 * 学员注册：应答的 code、uid、sid 等以 ContentValues 交给监听
 */
public class RegisterRequest extends MemberRequest {

	public RegisterRequest(Context context, String userName, String password, String email,
			String mobile, Response.ErrorListener errorListener,
			Response.Listener<ContentValues> listener) {
		super(AppConfig.getMemberApi() + "/mobile/member/register.shtm", listener, errorListener);
		String time = DateUtils.getCurrentTime();
		params.put("userName", userName);
		params.put("passWord", password);
		params.put("email", email);
		params.put("mobile", mobile);
		params.put("platformSource", "1");
		params.put("version", AppUtils.getVersionName(context));
		params.put("time", time);
		// Unlike login, the signature covers mobile rather than password, and no device id is
		// sent.
		params.put("pkey", EncryptUtil.encrypt(userName + mobile + time + AppConfig.getLoginPersonalKey()));
	}
}
