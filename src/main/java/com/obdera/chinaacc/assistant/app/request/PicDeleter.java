/*
 * Asks the server to delete pictures for the signed-in user and reports "1" or "0" to a callback.
 * deletePics checks connectivity and builds a signed GET URL from the uid, config keys, version
 * and a timestamp. It then queues the request. The response code is reduced to a single string for
 * the callback.
 */
package com.obdera.chinaacc.assistant.app.request;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.assistant.app.settings.UserPrefs;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.AppConfig;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.EncryptUtil;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.NetworkUtils;
import com.obdera.lib.util.StringUtils;
import com.obdera.lib.util.AppUtils;
import com.obdera.lib.widget.ToastUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除图片的工具类
 * 
 * 
 */
public class PicDeleter {
	/**
	 * 结果回调接口
	 *
	 */
	public static interface DeleteCallback {
		/**
		 * Receives only "1" for success or "0" for any other server code.
		 */
		void onResult(String resultCode);
	}

	private DeleteCallback callback;
	private Context context;
	private RequestQueue requestQueue;
	private Properties config;
	private UserPrefs userSession;

	public PicDeleter(Context context, DeleteCallback cb) {
		callback = cb;
		this.context = context;
		userSession = UserPrefs.getInstance();
		config = AppConfig.getInstance().getProperties();
		requestQueue = BaseApplication
				.getInstance().getRequestQueue();
	}

	/**
	 * 删除图片
	 * @param picIds
	 */
	public void deletePics(String picIds) {
		// When offline, a toast is shown and the callback is never called.
		if (NetworkUtils.isConnected(context)) {
			Map<String, String> params = new HashMap<String, String>();
			String time = DateUtils.getCurrentTime();
			// The digest input is uid, then platformsource, then version name, then time, then
			// personal_key.
			params.put("pkey", EncryptUtil.encrypt(userSession.getUid()
					+ config.getProperty("platformsource")
					+ AppUtils.getVersionName(context) + time
					+ config.getProperty("personal_key")));
			params.put("uid", userSession.getUid());
			// The ids are passed through as one string with no splitting or validation here.
			params.put("picIDs", picIds);
			params.put("platformSource", config.getProperty("platformsource"));
			params.put("version", AppUtils.getVersionName(context));
			params.put("time", time);

			String url = StringUtils.buildUrl(
					config.getProperty("memberapi")
							+ "/mobile/bookteaching/deletePicUrl.shtm"
							, params);

			Logger.debug("dev", "DeletePicUrlRequest:::" + url);

			StringRequest request = new StringRequest(
					url, new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {

							try {
								JSONObject json = new JSONObject(response);
								String result = json.optString("code");
								// Any code besides "1", including a missing code read as an empty
								// string, becomes "0".
								if (result.equals("1")) {
									callback.onResult("1");
								} else {
									callback.onResult("0");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, null);
			requestQueue.add(request);

		} else {
			ToastUtil.show(context, "网络连接失败，请联网重试!");
		}
	}
}
