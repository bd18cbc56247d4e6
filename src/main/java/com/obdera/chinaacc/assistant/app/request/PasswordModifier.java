/*
 * Sends a signed password-change POST for a user and passes the server's code and message to a
 * PasswordCallback. The constructor captures the inputs together with the shared UserPrefs, config
 * properties and request queue. submit checks connectivity, builds the parameters and queues a
 * StringRequest whose getParams override supplies them. Only server code "1" also saves the new
 * password locally.
 */
package com.obdera.chinaacc.assistant.app.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.assistant.app.settings.UserPrefs;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.AppConfig;
import com.obdera.lib.crypto.EncryptUtil;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.NetworkUtils;
import com.obdera.lib.widget.ToastUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改用户登录密码
 * 
 * 
 */
public class PasswordModifier {
	/**
	 * 结果回调接口
	 * 
	 * 
	 */
	public static interface PasswordCallback {
		/**
		 * resultMessage is null for any code other than "0", "-1" or "1".
		 */
		void onResult(String resultCode, String resultMessage);
	}

	private Context context;
	private PasswordCallback callback;
	private UserPrefs userSession;
	private Properties config;
	private String userId;
	private String password;
	private String verifyCode;
	private RequestQueue requestQueue;

	public PasswordModifier(Context context, PasswordCallback cb,
			String password, String verifyCode, String userId) {
		this.context = context;
		callback = cb;
		this.password = password;
		this.verifyCode = verifyCode;
		this.userId = userId;
		userSession = UserPrefs
				.getInstance();
		// These properties supply personal_key, platformsource and memberapi, which submit reads.
		config = AppConfig.getInstance().getProperties();
		requestQueue = BaseApplication
				.getInstance().getRequestQueue();
	}

	/**
	 * 修改密码
	 */
	public void submit() {
		// When offline, only a toast appears and the callback is never invoked.
		if (NetworkUtils.isConnected(context)) {
			final Map<String, String> param = new HashMap<String, String>();
			String time = DateUtils.getCurrentTime();
			// The digest covers userId, password, verifyCode, time and the personal key in this
			// order, and the same time is sent as ptime.
			String pkey = EncryptUtil.encrypt(userId + password
					+ verifyCode + time + config.getProperty("personal_key"));
			param.put("platformSource", config.getProperty("platformsource"));
			param.put("ptime", time);
			param.put("uid", userId);
			param.put("passwd", password);
			param.put("verifyCode", verifyCode);
			param.put("pkey", pkey);
			// the password goes in the POST body, not in the address
			String url = config.getProperty("memberapi")
							+ "/mobile/findPwd/modifyPassword.shtm";
			// The anonymous subclass returns the final param map from getParams, which is why
			// param is declared final.
			StringRequest request = new StringRequest(Request.Method.POST, url,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							try {
								JSONObject json = new JSONObject(response);
								String code = json.optString("code");
								String msg = null;
								if (code.equals("0")) {
									msg = json.optString("msg");
								} else if (code.equals("-1")) {
									msg = json.optString("msg");
								} else if (code.equals("1")) {
									msg = json.optString("msg");
									// 修改本地存储的密码
									userSession.setPassword(password);
								}
								// callback is called without a null check, so a non-null
								// PasswordCallback is required.
								callback.onResult(code, msg);
							} catch (JSONException e) {
								// If the reply is not valid JSON, the callback does not fire.
								e.printStackTrace();
							}
						}
					}, null) {
				@Override
				protected Map<String, String> getParams() {
					return param;
				}
			};
			requestQueue.add(request);

		} else {
			ToastUtil.show(context, "网络连接失败，请联网重试!");
		}
	}
}
