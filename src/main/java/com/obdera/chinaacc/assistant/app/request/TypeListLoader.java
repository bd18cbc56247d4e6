/*
 * Downloads the gold-coin task type list from the member API with a signed POST and saves each
 * entry as a Credits record through LocalDataDao. load() queues the request. On success the
 * listener runs parse() and then records a per-user "GetCredits" entry in RequestLimiter. Nothing
 * is reported back to the caller, and request errors are ignored.
 */
package com.obdera.chinaacc.assistant.app.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.FormRequest;
import com.obdera.chinaacc.assistant.app.dao.LocalDataDao;
import com.obdera.chinaacc.assistant.app.entity.Credits;
import com.obdera.chinaacc.assistant.app.entity.PageExtra;
import com.obdera.chinaacc.assistant.app.util.AppConfig;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.frame.request.RequestLimiter;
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
 * 任务列表请求类
 */
public class TypeListLoader {
	private String url;
	private LocalDataDao dao;
	private Context context;
	private String code;

	/**
	 * 构造方法
	 * 
	 * @param context
	 */
	public TypeListLoader(Context context) {
		this.context=context;
		this.url = AppConfig.getMemberApi()
				+ "/mobile/bookteaching/getTypeList.shtm";
		this.dao = new LocalDataDao();
	}

	/**
	 * 发起请求
	 */
	public void load() {

		FormRequest request = new FormRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				parse(response);
				// The record is made after every successful HTTP response, whatever the reply
				// code. Its key is the uid followed by "GetCredits".
				RequestLimiter.record(PageExtra.getUid()+"GetCredits");
				
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		});
		try {
			Map<String, String> mapRequest = request.getParams();
			String time = DateUtils.formatTime(new Date());
			// Unlike the uid-based requests, this signature joins only platform "1", the version
			// name, the timestamp and the personal key.
			String pkey = EncryptUtil.encrypt("1"
					+ AppUtils.getVersionName(context) + time + AppConfig.getPersonalKey());
			mapRequest.put("pkey", pkey);
			mapRequest.put("time", time);
			mapRequest.put("platformSource", "1");
			mapRequest.put("version", AppUtils.getVersionName(context));
			
			Logger.info("url", StringUtils.buildUrl(url, mapRequest));
		} catch (AuthFailureError e) {
			e.printStackTrace();
		}
		BaseApplication.getInstance().getRequestQueue().add(request);

	}

	/**
	 * 解析数据
	 * 
	 * @param response
	 */
	public void parse(String response) {
		if (!StringUtils.isEmpty(response)) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(response);

				if (jsonObject != null) {
					code = jsonObject.optString("code");
					if ("1".equals(code)) {
						JSONArray jsonArray = jsonObject
								.getJSONArray("typeList");
						int len = jsonArray.length();
						if (jsonArray != null && len > 0) {
							for (int i = 0; i <= len - 1; i++) {
								JSONObject json = jsonArray.getJSONObject(i);
								Credits task=new Credits();
								// Server keys map as addType to plusCreditsType, typeID to taskId
								// and typeName to taskName. The remaining fields keep their sense,
								// and optString gives "" for any absent key.
								task.setPlusCreditsType(json.optString("addType"));
								task.setPlusGoldNumber(json.optString("goldNumber"));
								task.setTaskDesc(json.optString("taskDescription"));
								task.setTaskId(json.optString("typeID"));
								task.setTaskImageUrl(json.optString("taskImgUrl"));
								task.setTaskName(json.optString("typeName"));
								task.setTaskType(json.optString("taskType"));
								// Each task is saved as soon as it is parsed. If entry three is
								// malformed, entries one and two are already stored.
								dao.saveGoldTask(task);
								
							}

						}
					} 
				}
	

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

}
