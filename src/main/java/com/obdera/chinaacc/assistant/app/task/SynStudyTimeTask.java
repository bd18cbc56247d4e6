/*
 * Reports four study-time figures kept in UserPrefs to the member API as a signed form POST:
 * continuous days, total use time, longest record and today's value. It tells the caller the
 * outcome through a ResultCallback carrying an android Message. run() does nothing unless
 * PageExtra reports a login, and in that case the listener is never called. The request goes onto
 * the application's shared Volley queue only after every param is put. The listener may be null.
 */
package com.obdera.chinaacc.assistant.app.task;

import android.os.Message;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.FormRequest;
import com.obdera.chinaacc.assistant.app.entity.PageExtra;
import com.obdera.chinaacc.assistant.app.settings.UserPrefs;
import com.obdera.chinaacc.assistant.app.util.AppConfig;
import com.obdera.chinaacc.assistant.search.callback.ResultCallback;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.EncryptUtil;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.StringUtils;

import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学习时间同步后台
 *
 */
public class SynStudyTimeTask implements Runnable {
	/**
	 * Built once, when the task is created, from the member API base that the config returns at
	 * that moment.
	 */
	private String url = AppConfig.getMemberApi() + "/mobile/bookteaching/synStudyTime.shtm";
	private ResultCallback listener;
	
	public SynStudyTimeTask(ResultCallback listener){
		this.listener = listener;
	}
	
	/**
	 * Runs only when logged in. The listener gets a message with what 0 when the response code is
	 * "1", and with what -1 on any other code or a network error.
	 */
	@Override
	public void run() {
		boolean loginState = PageExtra.isLoggedIn();
		if (loginState) {
			FormRequest request = new FormRequest(Method.POST, url,
					new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					Logger.debug("UploadFourTime", response);
					// An empty body, or one that fails to parse as JSON, reaches neither branch,
					// so the listener hears nothing in those cases.
					if(!StringUtils.isEmpty(response)){
						try {
							JSONObject obj = new JSONObject(response);
							String code = obj.optString("code");
							if("1".equals(code)){
								//上传成功
								if(null != listener){
									Message msg = new Message();
									msg.what = 0;
									listener.onResult(msg);
								}
							} else if (null != listener) {
								Message msg = new Message();
								msg.what = -1;
								listener.onResult(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Logger.debug("UploadFourTime", "error");
					if (null != listener) {
						Message msg = new Message();
						msg.what = -1;
						listener.onResult(msg);
					}
				}
			});
			try {
				Map<String, String> map = request.getParams();
				String time = DateUtils.now();
				String uid = PageExtra.getUid();
				String version = PageExtra.getVersion();
				UserPrefs userPrefs = UserPrefs.getInstance();
				// Each number becomes a string by concatenation with "", so a zero count is sent
				// as "0".
				String conStudyTime = userPrefs.getContinuousDays()+"";
				String cumStudyTime = userPrefs.getTotalUseTime()+"";
				String longStudyTime = userPrefs.getLongestRecord()+"";
				// Today's value is looked up in UserPrefs under a key made by formatting the
				// current date.
				String todayStudyTime = userPrefs.getLongValue(DateUtils.formatDate(new Date()))+"";
				if("0".equals(conStudyTime)){
				}
				// pkey is built from uid, "1", version, time and the key. These are the same
				// values put in the map below, so keep them in step.
				String pkey = EncryptUtil.encrypt(uid + "1"
						+ version + time + AppConfig.getPersonalKey());
				map.put("time",time);
				map.put("uid", uid);
				map.put("platformSource","1");
				map.put("version", version);
				map.put("conStudyTime",conStudyTime);
				map.put("cumStudyTime",cumStudyTime);
				map.put("longStudyTime",longStudyTime);
				map.put("todayStudyTime",todayStudyTime);
				map.put("pkey", pkey);
				String s = StringUtils.buildUrl(url, map);
				Logger.debug("UploadFourTime", s);
				// Queuing sits inside the try, so if getParams throws, the request is never sent
				// and the listener is not called.
				BaseApplication.getInstance().getRequestQueue().add(request);
			} catch (AuthFailureError e) {
				e.printStackTrace();
			}

		}
	}
}
