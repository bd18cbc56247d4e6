/*
 * Asks the member API whether a phone number can be bound and reduces the reply to a code and
 * message pair for the caller. checkBindUser builds a signed GET URL from the phone, a timestamp
 * and config keys, then queues it. Both the response and error paths end by calling the callback
 * once with resultCode and resultMessage.
 */
package com.obdera.chinaacc.assistant.app.request;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.AppConfig;
import com.obdera.lib.crypto.EncryptUtil;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.StringUtils;
import com.obdera.lib.util.AppUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定用户之前判定用户是否存在
 * 
 * 
 */
public class BindUserChecker {
	/**
	 * These hold the result of the latest check. Each response or error overwrites them before the
	 * callback runs.
	 */
	String resultCode;
	String resultMessage = null;

	public static interface BindCheckCallback {
		void onResult(String result, String msg);
	}

	private BindCheckCallback callback;
	private Context context;
	private Properties config;
	private RequestQueue requestQueue;
	private String phone;

	public BindUserChecker(Context context, BindCheckCallback cb, String phone) {
		this.context = context;
		callback = cb;
		this.phone = phone;
		config = AppConfig.getInstance().getProperties();
		requestQueue = BaseApplication
				.getInstance().getRequestQueue();
	}

	/**
	 * Takes effect on the next checkBindUser call, so one checker can be reused for another
	 * number.
	 */
	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void checkBindUser() {
		Map<String, String> params = new HashMap<String, String>();
		String time = DateUtils.getCurrentTime();
		// The digest input is phone, then time, then platformsource, then personal_key.
		params.put("pkey", EncryptUtil.encrypt(phone + time
				+ config.getProperty("platformsource")
				+ config.getProperty("personal_key")));
		params.put("time", time);
		params.put("phone", phone);
		params.put("platformSource", config.getProperty("platformsource"));
		params.put("version", AppUtils.getVersionName(context));
		String url = StringUtils.buildUrl(
				config.getProperty("memberapi")
						+ "/mobile/member/checkBindUser.shtm", params);

		StringRequest request = new StringRequest(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						try {
							JSONObject json = new JSONObject(response);
							resultCode = json.optString("code");
							// Code "1" carries its message in codeVerify, while "2" and "-2" carry
							// it in msg. Any other code, such as "0" or "3", is normalised to "0"
							// with the generic server-error text.
							if (resultCode.equals("1")) {
								resultMessage = json.optString("codeVerify");
							} else if (resultCode.equals("2")) {
								resultMessage = json.optString("msg");
							} else if (resultCode.equals("-2")) {
								resultMessage = json.optString("msg");
							} else {
								resultCode = "0";
								resultMessage = "连接服务器异常！";
							}
						} catch (JSONException e) {
							e.printStackTrace();
							resultCode = "0";
							resultMessage = "连接服务器异常！";
						}
						callback.onResult(resultCode, resultMessage);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						resultCode = "0";
						resultMessage = "连接服务器异常！";
						// Network failures also reach the callback, so the caller always gets an
						// answer once the request completes.
						callback.onResult(resultCode, resultMessage);
					}

				});
		requestQueue.add(request);
	}

}
