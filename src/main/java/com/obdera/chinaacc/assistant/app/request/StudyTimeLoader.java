/*
 * Fetches the user's daily study durations with a signed POST, stores them in DayUseTimePrefs and
 * signals a ResultCallback once they are written. load() sends uid, time, signature, platform and
 * version as form fields, and the success listener passes the body to parse(). The callback
 * message holds only what 0, so the data itself must be read from DayUseTimePrefs. A transport
 * error is logged and nothing else happens.
 */
package com.obdera.chinaacc.assistant.app.request;

import android.content.Context;
import android.os.Message;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.FormRequest;
import com.obdera.chinaacc.assistant.app.entity.PageExtra;
import com.obdera.chinaacc.assistant.app.settings.DayUseTimePrefs;
import com.obdera.chinaacc.assistant.search.callback.ResultCallback;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.EncryptUtil;
import com.obdera.lib.util.AppUtils;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.StringUtils;

import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取每天学习的时长
 */
public class StudyTimeLoader {

	private Context context;

	private String url;

	ResultCallback callback;

	String code;

	public StudyTimeLoader(Context context, ResultCallback callback) {
		this.context = context;
		this.url = "http://stats.example/analysisApi/circle/getStudyTime.shtm";
		this.callback = callback;
	}

	public void load() {
		FormRequest request = new FormRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Logger.info("GetPerDayUseTimeRequest", response);
				parse(response);

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.info("GetPerDayUseTimeRequest", "error");
			}
		});
		try {
			Map<String, String> mapRequest = request.getParams();
			String time = DateUtils.formatTime(new Date());
			// The signature input concatenates the uid, "1", the version name, the timestamp and a
			// constant key string. The timestamp is also sent as "time".
			String pkey = EncryptUtil.encrypt(PageExtra.getUid()
					+ "1" + AppUtils.getVersionName(context) + time
					+ "YOUR_PERSONAL_KEY");
			mapRequest.put("pkey", pkey);
			mapRequest.put("time", time);
			mapRequest.put("uid", PageExtra.getUid());

			mapRequest.put("platformSource", "1");
			mapRequest.put("version", AppUtils.getVersionName(context));
			Logger.info("GetPerDayUseTimeRequest",
					StringUtils.buildUrl(url, mapRequest));
		} catch (AuthFailureError e) {
			e.printStackTrace();
		}
		BaseApplication.getInstance().getRequestQueue().add(request);
	}

	public void parse(String response) {

		Message message1 = new Message();
		try {
			JSONObject jsonObject = new JSONObject(response);
			if (jsonObject != null) {
				code = jsonObject.optString("code");
				if ("1".equals(code)) {
					// The callback is reached when the code is "1" and studyTimeList is present,
					// even if the list is empty. Other replies end silently.
					if (jsonObject.has("studyTimeList")) {
						JSONArray jsonArray = jsonObject
								.getJSONArray("studyTimeList");
						int len = jsonArray.length();

						if (len > 0) {
							// Old entries are wiped only when new ones arrive. An empty list keeps
							// the stored durations unchanged.
							DayUseTimePrefs.getInstance().clear();
							for (int i = 0; i < len; i++) {
								JSONObject jsonObject1 = jsonArray
										.getJSONObject(i);
								// The entry's phoneTime becomes the key and its studyTime becomes
								// the value. Both are stored as received strings.
								String date = jsonObject1.optString("phoneTime");
								String time = jsonObject1.optString("studyTime");
								DayUseTimePrefs.getInstance()
										.putValue(date, time);
							}
						}
						if (callback != null) {
							message1.what = 0;
							callback.onResult(message1);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
