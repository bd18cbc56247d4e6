/*
 * Posts a signed form request for a page of friends' study activity and reports the outcome to a
 * ResultCallback as an android.os.Message. requestFriends fills the form parameters, including a
 * pkey built from the row range, platform, app version, timestamp and personal key, then queues
 * the request. The reply text goes to parseFriends, which fills the shared friends list with
 * CourseSession entries. Message.what carries the outcome: 0 with the list, -1 with the server
 * message or with an empty list, and -2 on a network or JSON failure.
 */
package com.obdera.chinaacc.assistant.app.request;

import android.content.Context;
import android.os.Message;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.FormRequest;
import com.obdera.chinaacc.assistant.app.entity.CourseSession;
import com.obdera.chinaacc.assistant.app.util.AppConfig;
import com.obdera.chinaacc.assistant.search.callback.ResultCallback;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.EncryptUtil;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.StringUtils;
import com.obdera.lib.util.AppUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendStudyRequest {
	private Context context;
	private ResultCallback listener;
	private String url;
	private String rowNumStart;
	private String rowNumEnd;
	/**
	 * Created once per instance and only appended to. Parsing a second reply on the same object
	 * therefore adds to the entries of the first.
	 */
	private List<CourseSession> friends;
	private String resultCode;
	private String errorMsg;

	public FriendStudyRequest(Context context, String rowNumStart,
			String rowNumEnd, ResultCallback listener) {
		super();
		this.context = context;
		this.listener = listener;
		this.rowNumStart = rowNumStart;
		this.rowNumEnd = rowNumEnd;
		url = AppConfig.getMemberApi()
				+ "/mobile/bookteaching/circle/getFriendStudy.shtm";
		friends = new ArrayList<CourseSession>();
	}

	public void requestFriends() {
		FormRequest request = new FormRequest(
				Request.Method.POST, url, new Response.Listener<String>() {

					@Override
					public void onResponse(String t) {
						Logger.debug("GetStudyNesListRequest", t);
						parseFriends(t);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						// A network error reports what = -2 with obj left unset.
						Message msg = new Message();
						if (listener != null) {
							msg.what = -2;
							listener.onResult(msg);
						}
					}
				});
		try {
			Map<String, String> paramsList = request.getParams();
			// One time string feeds both the pkey and the time field, so the two always agree.
			String time = DateUtils.formatTime(new Date());
			String versionName = AppUtils.getVersionName(context);
			// pkey = rowNumStart + rowNumEnd + platformSource + version + time +
			// personal_key
			String pkey = EncryptUtil.encrypt(rowNumStart + rowNumEnd
					+ "1" + versionName + time
					+ AppConfig.getPersonalKey());
			paramsList.put("pkey", pkey);
			paramsList.put("time", time);
			paramsList.put("rowNumStart", rowNumStart);
			paramsList.put("rowNumEnd", rowNumEnd);
			// This must match the "1" placed in the pkey input above.
			paramsList.put("platformSource", "1");
			paramsList.put("version", versionName);

			// The logged URL is only a readable form of the parameters; the request itself is
			// still sent as a POST.
			Logger.debug("url", StringUtils.buildUrl(url, paramsList));
		} catch (AuthFailureError e) {
			e.printStackTrace();
		}
		// 请求
		BaseApplication.getInstance().getRequestQueue().add(request);
	}

	/**
	 * Trace of outcomes: code "1" with a non-empty friendStudyList gives what = 0 with the list.
	 * Code "1" with an empty array falls through to the final what = -1 with the empty list. Any
	 * other code gives -1 with the server's msg.
	 */
	public void parseFriends(String json) {
		Message msg = new Message();
		JSONObject jsonObject;

		try {
			jsonObject = new JSONObject(json);
			if (jsonObject != null) {
				resultCode = jsonObject.optString("code");
				if (!"1".equals(resultCode)) {
					errorMsg = jsonObject.optString("msg");
					if (listener != null) {
						msg.obj = errorMsg;
						msg.what = -1;
						listener.onResult(msg);
					}
					return;
				}
				// getJSONArray throws when the key is missing or not an array, which leads to the
				// what = -2 branch.
				JSONArray jsonArray = jsonObject.getJSONArray("friendStudyList");
				int len = jsonArray.length();
				if (jsonArray != null) {
					if (len > 0) {
						for (int i = 0; i <= len - 1; i++) {
							JSONObject object = jsonArray.getJSONObject(i);
							CourseSession course = new CourseSession();
							course.setUserName(object.optString("userName"));
							course.setFullName(object.optString("fullName"));
							course.setUid(object.optString("uid"));
							course.setUpdateTime(object.optString("updateTime"));
							course.setStudyTime(object.optString("studyTime"));

							course.setHeadPicUrl(object.optString("img"));
							course.setSex((object.optString("sex")));
							course.setCity((object.optString("city")));
							course.setNowDate((object.optString("nowDate")));
							course.setBirthday((object.optString("birthday")));

							friends.add(course);

						}

						if (listener != null) {
							msg.obj = friends;
							msg.what = 0;
							listener.onResult(msg);
						}
						return;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if (listener != null) {
				// obj carries whatever entries were added before the failure.
				msg.obj = friends;
				msg.what = -2;
				listener.onResult(msg);
			}
			return;
		}

		// Reached when the array is present but empty.
		if (listener != null) {
			msg.obj = friends;
			msg.what = -1;
			listener.onResult(msg);
		}
	}

}
