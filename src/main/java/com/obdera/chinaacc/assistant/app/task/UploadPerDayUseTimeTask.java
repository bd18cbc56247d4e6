/*
 * Uploads every stored per-day study time from DayUseTimePrefs to the analysis API as one JSON
 * string in a signed form POST. The constructor opens the JSON array in payload. run() reads all
 * entries, appends one object per entry and closes the array, then queues the request. Stored
 * times are cleared only after the server answers with code "1".
 */
package com.obdera.chinaacc.assistant.app.task;

import android.os.Message;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.FormRequest;
import com.obdera.chinaacc.assistant.app.entity.PageExtra;
import com.obdera.chinaacc.assistant.app.settings.DayUseTimePrefs;
import com.obdera.chinaacc.assistant.search.callback.ResultCallback;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.EncryptUtil;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.StringUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传每天学习时间
 *
 */
public class UploadPerDayUseTimeTask implements Runnable{

	/**
	 * Holds the JSON body. It starts as the opening of the studyTime array and is completed in
	 * run().
	 */
	private StringBuffer payload;
	private ResultCallback listener;
	private String url = "http://manage.example/analysisApi/circle/synStudyTime.shtm";
	
	public UploadPerDayUseTimeTask(ResultCallback listener){
		payload = new StringBuffer("{\"studyTime\":[");
		this.listener = listener;
	}

	/**
	 * Filled in run() from DayUseTimePrefs. Each key is written as phoneTime and each value as
	 * studyTime.
	 */
	private HashMap<String, String> dayTimes;
	@Override
	public void run() {
		boolean loginState = PageExtra.isLoggedIn();
		if (loginState) {
			dayTimes = DayUseTimePrefs.getInstance().getAll();
			//没有学习计时不上传数据
			if(null == dayTimes || dayTimes.size() == 0){
				return;
			}
			int size = dayTimes.size();
			int i = 0;
			for (Map.Entry<String, String> entry : dayTimes.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				// Key and value are inserted without quotes, so both must already be valid JSON
				// values, such as numbers, for the body to parse.
				payload.append("{\"studyTime\":" + value + ",\"phoneTime\":" + key + "}");
				// With 3 entries, i runs 0, 1, 2: commas follow the first two objects and "]}"
				// follows the third. A single entry gets only "]}".
				if(i < size -1){
					payload.append(",");
				}else{
					payload.append("]}");
				}
				i++;
			}
			FormRequest request = new FormRequest(Method.POST, url,
					new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					Logger.debug("UploadPerDayUseTime", response);
					if(!StringUtils.isEmpty(response)){
						try {
							JSONObject obj = new JSONObject(response);
							String code = obj.optString("code");
							if("1".equals(code)){
								//上传成功
								if(null != listener){
									Message msg = new Message();
									msg.what = 0;
									DayUseTimePrefs.getInstance().clear();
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
					Logger.debug("UploadPerDayUseTime", "error 同步每天学习时间失败");
				}
			});
			try {
				Map<String, String> map = request.getParams();
				String time = DateUtils.formatDateTime(new Date());
				String uid = PageExtra.getUid();
				String version = PageExtra.getVersion();
				// Unlike the member API tasks, this signature ends with a fixed key string rather
				// than AppConfig's personal key.
				String pkey = EncryptUtil.encrypt(uid + "1"
						+ version + time + "YOUR_SIGN_KEY");
				map.put("pkey", pkey);
				map.put("time",time);
				map.put("platformSource","1");
				map.put("version", version);
				map.put("uid", uid);
				map.put("studyTime", payload.toString());
				String s = StringUtils.buildUrl(url, map);
				Logger.debug("url", s);

				BaseApplication.getInstance().getRequestQueue().add(request);
			} catch (AuthFailureError e) {
				e.printStackTrace();
			}
		}
	}

}
