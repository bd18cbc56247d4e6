/*
 * Uploads the length of one study session, in whole minutes, to the member API as a signed form
 * POST. The duration and an optional ResultCallback are fixed at construction. run() sends only
 * when the user is logged in and the session reached a full minute. The listener hears only
 * success, as a Message with what 0 when the response code is "1". Other codes, unparseable bodies
 * and network errors are only logged.
 */
package com.obdera.chinaacc.assistant.app.task;

import android.os.Message;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.FormRequest;
import com.obdera.chinaacc.assistant.app.entity.PageExtra;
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
 * 上传上一次学习时间
 *
 */
public class UploadLastStudyTimeTask implements Runnable {
	
	/**
	 * Session length in seconds; only its whole-minute part is ever sent.
	 */
	private long durationSeconds;
	private ResultCallback listener;
	private String url = AppConfig.getMemberApi() + "/mobile/bookteaching/circle/synStudyMessage.shtm";
	
	public UploadLastStudyTimeTask(long durationSeconds, ResultCallback listener){
		this.durationSeconds = durationSeconds;
		this.listener = listener;
	}
	
	@Override
	public void run() {
		boolean loginState = PageExtra.isLoggedIn();
		if (loginState) {
			//不足一分钟的学习时长不上传
			if(durationSeconds / 60 == 0){
				return;
			}
			FormRequest request = new FormRequest(Method.POST, url,
					new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					Logger.debug("UploadLastStudyTime", response);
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
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Logger.debug("UploadLastStudyTime", "error");
				}
			});
			try {
				Map<String, String> map = request.getParams();
				// The formatted timestamp is reused unchanged in both the pkey input and the time
				// param.
				String time = DateUtils.formatDateTime(new Date());
				String version = PageExtra.getVersion();
				// The minute count leads the pkey input, followed by the uid, "1", version, time
				// and the key. For 150 seconds the input starts with "2".
				String pkey = EncryptUtil.encrypt(durationSeconds / 60 + PageExtra.getUid() + "1"
						+ version + time + AppConfig.getPersonalKey());
				map.put("pkey", pkey);
				map.put("time",time);
				map.put("platformSource","1");
				map.put("version",version);
				map.put("uid", PageExtra.getUid());
				// This is the same minute count that leads the pkey input. 150 seconds is sent as
				// "2" and the leftover 30 seconds are dropped.
				map.put("studyTime", String.valueOf(durationSeconds / 60));
				String s = StringUtils.buildUrl(url, map);
				Logger.debug("UploadLastStudyTime", s);
				// This sits inside the try, so the request is queued only if getParams did not
				// throw.
				BaseApplication.getInstance().getRequestQueue().add(request);
			} catch (AuthFailureError e) {
				e.printStackTrace();
			}

		}
	}

}
