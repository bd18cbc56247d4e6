/*
 * Fetches the list of majors from the member API and hands it to a MajorsCallback. request checks
 * connectivity, builds a signed GET URL from configuration properties and the app version, and
 * queues it on the application's shared request queue. The response is then parsed by parseMajors
 * into Major objects.
 */
package com.obdera.chinaacc.assistant.faqbbs.net;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.assistant.faqbbs.model.Major;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.AppConfig;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.EncryptUtil;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.NetworkUtils;
import com.obdera.lib.util.StringUtils;
import com.obdera.lib.util.AppUtils;
import com.obdera.lib.widget.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MajorListTask {
	private MajorsCallback listener;
	private Context context;
	private Properties config;
	private RequestQueue requestQueue;

	public MajorListTask(Context context, MajorsCallback callback) {
		this.context = context;
		this.listener = callback;
		this.config = AppConfig.getInstance().getProperties();
		requestQueue = BaseApplication.getInstance().getRequestQueue();
	}

	public void request() {
		if (NetworkUtils.isConnected(context)) {
			Map<String, String> parameters = new HashMap<String, String>();
			String time = DateUtils.getCurrentTime();
			String versionName = AppUtils.getVersionName(context);
			// Signed like the topic request in FaqTopicTask but without a topic id:
			// platformsource, version name, time and personal_key, concatenated in that order.
			String pkey = EncryptUtil.encrypt(config.getProperty("platformsource")
					+ versionName + time
					+ config.getProperty("personal_key"));
			parameters
					.put("platformSource", config.getProperty("platformsource"));
			parameters.put("time", time);
			parameters.put("version", AppUtils.getVersionName(context));
			parameters.put("pkey", pkey);
			String url = StringUtils.buildUrl(config.getProperty("memberapi")
					+ "/mobile/bookteaching/faq/getMajorList.shtm", parameters);
			Logger.info("url", url);
			StringRequest request = new StringRequest(url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					List<Major> majors = parseMajors(response);
					// The listener may be null; because no error listener is given, failed
					// requests never reach it.
					if (listener != null)
						listener.onMajorsLoaded(majors);
				}
			}, null);
			requestQueue.add(request);
		} else {
			ToastUtil.showToast(context, "网络连接失败，请联网重试!");
		}
	}

	/**
	 * 解析科目数据
	 */
	private List<Major> parseMajors(String response) {
		// Returns an empty list rather than null for code "0", any other code, a missing majorList
		// or unreadable JSON, so callers can iterate without a null check.
		List<Major> majors = new ArrayList<Major>();
		try {
			JSONObject object = new JSONObject(response);
			String code = object.optString("code");
			if (code.equals("0")) {
				// 无数据，不处理
			} else if (code.equals("1")) {
				JSONArray array = object.optJSONArray("majorList");
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.optJSONObject(i);
						if (obj != null) {
							Major major = new Major();
							major.setMajorId(obj.optString("majorID"));
							major.setMajorName(obj.optString("majorName"));
							// The server's sort value is kept in the major's extra field.
							major.setExtra(obj.optString("sort"));
							majors.add(major);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return majors;
	}

	public interface MajorsCallback {
		public void onMajorsLoaded(List<Major> majors);
	}

}
