/*
 * Runs one FAQ keyword search against the member API and delivers the outcome to a ResultCallback
 * as a Message. request fills a form request with the platform source, app version, current date,
 * page and keyword, plus a pkey encrypted from the same values except page, with the personal key
 * added. It then queues the request on the application's shared request queue. On success the JSON
 * body goes through parseResponse into FaqItem objects; a non-empty list arrives as what 0 with
 * the list in obj, anything else as what -1.
 */
package com.obdera.chinaacc.assistant.faqbbs.net;

import android.os.Message;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.FormRequest;
import com.obdera.chinaacc.assistant.app.entity.PageExtra;
import com.obdera.chinaacc.assistant.app.util.AppConfig;
import com.obdera.chinaacc.assistant.faqbbs.model.FaqItem;
import com.obdera.chinaacc.assistant.search.callback.ResultCallback;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.EncryptUtil;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaqSearchTask {
	private ResultCallback callback;
	private String keyword;
	private String page;

	public FaqSearchTask(ResultCallback callback, String keyword, String page) {
		this.callback = callback;
		this.keyword = keyword;
		this.page = page;
	}

	public void request() {
		String url = AppConfig.getMemberApi()
				+ "/mobile/bookteaching/faq/getFaqSearchList.shtm";
		// 实例化请求
		FormRequest req = new FormRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						// parseResponse gives null when the code is not "1", the list is missing
						// or empty, or the JSON cannot be read; all of these become what -1 below.
						List<FaqItem> faqList = parseResponse(result);
						Message msg = new Message();
						if (faqList != null && faqList.size() != 0) {
							msg.what = 0;
							msg.obj = faqList;
						} else {
							msg.what = -1;
						}
						callback.onResult(msg);
					}
				}, new Response.ErrorListener() {
					// Network errors are reported as what -2 with no obj.
					@Override
					public void onErrorResponse(VolleyError error) {
						Message msg = new Message();
						msg.what = -2;
						callback.onResult(msg);
					}
				});
		try {
			// Parameters are written into the map that the request's getParams returns; if that
			// call throws AuthFailureError, the request is still queued below without them.
			Map<String, String> params = req.getParams();
			String nowDate = DateUtils.formatDate(new Date());
			// The signed string joins platform source "1", version, keyword, date and personal key
			// in that order, so it must stay in step with the platformSource, version, context and
			// time values sent alongside.
			String pkey = EncryptUtil.encrypt("1" + PageExtra.getVersion()
					+ keyword + nowDate + AppConfig.getPersonalKey());
			params.put("platformSource", "1");
			params.put("version", PageExtra.getVersion());
			params.put("time", nowDate);
			params.put("pkey", pkey);
			params.put("page", page);
			params.put("context", keyword);
			Logger.debug("url",
					StringUtils.buildUrl(url, params));
		} catch (AuthFailureError e) {
			e.printStackTrace();
		}
		BaseApplication.getInstance().getRequestQueue().add(req);
	}

	/**
	 * 解析问答搜索结果数据
	 */
	private List<FaqItem> parseResponse(String response){
		// Stays null unless the code is "1" and resList has at least one entry, so a JSON failure
		// in the constructor below also ends in null.
		List<FaqItem> items = null;
		try{
			JSONObject object = new JSONObject(response);
			String responseCode = object.optString("code");
			if(!"1".equals(responseCode)){
				return null;
			}
			JSONArray array = object.optJSONArray("resList");
			if(array != null && array.length() > 0){
				items = new ArrayList<FaqItem>();
				for(int i = 0; i < array.length(); i++){
					JSONObject listObject = array.optJSONObject(i);
					FaqItem item = new FaqItem();
					item.setUserName(listObject.optString("author"));
					item.setFaqId(listObject.optString("faqID"));
					item.setBoardId(listObject.optString("boardID"));
					item.setTitle(listObject.optString("title"));
					item.setCreateTime(listObject.optString("createTime"));
					item.setContent(listObject.optString("content"));
					item.setAnswer(listObject.optString("answer"));
					item.setAnswerTime(listObject.optString("answerTime"));
					item.setAnswerName(listObject.optString("answerName"));
					item.setIsAnswer(listObject.optString("isAnswer"));
					item.setIconUrl(listObject.optString("iconUrl"));
					items.add(item);
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		return items;
	}

}
