/*
 * Requests an SMS verification code for a user name and phone pair, then passes the server's code,
 * verification code and uid to a callback. sendVerifyCode checks connectivity and signs a
 * timestamped GET URL. It queues the URL and reads the JSON reply in the listener.
 */
package com.obdera.chinaacc.assistant.app.request;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.AppConfig;
import com.obdera.lib.crypto.EncryptUtil;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.NetworkUtils;
import com.obdera.lib.util.StringUtils;
import com.obdera.lib.widget.ToastUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送验证码
 * 
 * 
 */
public class VerifyCodeSender {
	/**
	 * 结果回调接口
	 * 
	 * 
	 */
	public static interface VerifyCodeCallback {
		/**
		 * On success, resultCode is "1" and the other two values come from the reply. For every
		 * other code, both are null.
		 */
		void onResult(String resultCode, String verifyCode, String uid);
	}

	private Context context;
	private VerifyCodeCallback callback;
	private String phone;
	private String userName;
	private Properties config;
	private RequestQueue requestQueue;

	public VerifyCodeSender(Context context, VerifyCodeCallback callback,
			String phone, String userName) {
		this.context = context;
		this.callback = callback;
		this.phone = phone;
		this.userName = userName;
		config = AppConfig.getInstance().getProperties();
		requestQueue = BaseApplication
				.getInstance().getRequestQueue();
	}

	/**
	 * 发送验证码给服务器
	 * 将获取到的结果给回调的onResult方法
	 */
	public void sendVerifyCode() {
		if (NetworkUtils.isConnected(context)) {
			Map<String, String> params = new HashMap<String, String>();
			String time = DateUtils.getCurrentTime();
			// The digest input is userName, then phone, then time, then platformsource, then
			// personal_key. Unlike the other requests, no version parameter is sent.
			String pkey = EncryptUtil.encrypt(userName + phone + time
					+ config.getProperty("platformsource")
					+ config.getProperty("personal_key"));
			params.put("platformSource", config.getProperty("platformsource"));
			params.put("time", time);
			params.put("userName", userName);
			params.put("phone", phone);
			params.put("pkey", pkey);
			String url = StringUtils
					.buildUrl(config.getProperty("memberapi")
							+ "/mobile/classroom/verfiycode/sendNoteVerifyCode.shtm"
							, params);

			StringRequest request = new StringRequest(
					url, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								JSONObject json = new JSONObject(response);
								String resultCode = json.optString("code");
								String verifyCode = null;
								String uid = null;
								// Code "0" gives nulls and "1" reads verifycode and uid. Any other
								// code, such as "2", is passed through unchanged with both values
								// null.
								if (resultCode.equals("0")) {
									verifyCode = null;
									uid = null;
								} else if (resultCode.equals("1")) {
									verifyCode = json.optString("verifycode");
									uid = json.optString("uid");
								}
								callback.onResult(resultCode, verifyCode, uid);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, null);
			requestQueue.add(request);
		} else {
			// Offline calls only show a toast, and the callback is never called.
			ToastUtil.show(context, "网络连接失败，请联网重试!");
		}
	}
}
