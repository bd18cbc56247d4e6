/*
 * Loads the FAQ entries of one topic from the member API and hands them to a TopicsCallback. The
 * constructor captures the app configuration properties and the application's shared request
 * queue. request checks connectivity, builds a signed GET URL with time, version, platform source
 * and topic id, and queues it. The response body is parsed by parseTopics into FaqItem objects,
 * each tagged with the major id given at construction, and the list is passed to the callback if
 * one was supplied.
 */
package com.obdera.chinaacc.assistant.faqbbs.net;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.assistant.faqbbs.model.FaqItem;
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

public class FaqTopicTask {
	/**
	 * 问答列表加载完毕之后回调此对象
	 */
	private TopicsCallback listener;
	private Context context;
	private Properties config;
	private RequestQueue requestQueue;
	private String topicId;
	private String majorId;

	public FaqTopicTask(Context context,String topicId, String majorId,
			TopicsCallback callback) {
		this.context = context;
		this.listener = callback;
		this.topicId = topicId;
		this.majorId = majorId;
		// Configuration supplies the platformsource, personal_key and memberapi properties used to
		// sign and address each request.
		this.config = AppConfig.getInstance().getProperties();
		requestQueue = BaseApplication.getInstance().getRequestQueue();
	}

	public void request() {
		// Without a connection only a toast is shown, and the callback is not called.
		if (NetworkUtils.isConnected(context)) {
			Map<String, String> parameters = new HashMap<String, String>();
			String time = DateUtils.getCurrentTime();
			String versionName = AppUtils.getVersionName(context);
			// The signed string is platformsource, version name, topic id, time and personal_key
			// concatenated in that order; the same time and version are also sent as plain
			// parameters.
			String pkey = EncryptUtil.encrypt(config.getProperty("platformsource")
							+ versionName + topicId + time
							+ config.getProperty("personal_key"));
			parameters.put("pkey", pkey);
			parameters.put("time", time);
			parameters.put("tipicID", topicId);
			parameters.put("platformSource",
					config.getProperty("platformsource"));
			parameters.put("version", AppUtils.getVersionName(context));
			String url = StringUtils.buildUrl(config.getProperty("memberapi")
					+ "/mobile/bookteaching/faq/getFaqTopicList.shtm",
					parameters);
			Logger.info("url", url);
			// Only a success listener is given, so the callback runs only when a response body
			// arrives.
			StringRequest request = new StringRequest(url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							List<FaqItem> topics = parseTopics(response);
							if (listener != null)
								listener.onTopicsLoaded(topics);
						}
					}, null);
			requestQueue.add(request);
		} else {
			ToastUtil.showToast(context, "网络连接失败，请联网重试!");
		}
	}

	/**
	 * 解析问答列表数据
	 */
	private List<FaqItem> parseTopics(String response) {
		// Always returns a list, never null: code "0", any other code, a missing faqTopicList or a
		// JSON failure each give an empty list.
		List<FaqItem> topics = new ArrayList<FaqItem>();
		try {
			JSONObject object = new JSONObject(response);
			String code = object.optString("code");
			if (code.equals("0")) {
			} else if (code.equals("1")) {
				JSONArray array = object.optJSONArray("faqTopicList");
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.optJSONObject(i);
						// Array entries that are not JSON objects are skipped.
						if (obj != null) {
							FaqItem item = new FaqItem();
							item.setAnswer(obj.optString("answer"));
							item.setAnswerName(obj.optString("answerName"));
							item.setAnswerTime(obj.optString("answerTime"));
							item.setBoardId(obj.optString("boardID"));
							item.setBoardName(obj.optString("boardName"));
							item.setCategoryId(obj.optString("categoryID"));
							item.setContent(obj.optString("content"));
							item.setCreateTime(obj.optString("createTime"));
							item.setEssential(obj.optString("essential"));
							item.setFaqFloor(obj.optString("faqfloor"));
							item.setFaqId(obj.optString("faqID"));
							item.setIconUrl(obj.optString("iconUrl"));
							// The chapter number comes from the major id passed to the
							// constructor, not from the response.
							item.setChapterNum(majorId);
							item.setIsAnswer(obj.optString("isAnswer"));
							item.setQuestionContext(obj
									.optString("questionContext"));
							item.setQuestionId(obj.optString("questionID"));
							item.setTitle(obj.optString("title"));
							item.setTopicId(obj.optString("topicID"));
							item.setUserName(obj.optString("userName"));
							item.setUid(obj.optString("uid"));
							topics.add(item);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return topics;
	}

	public interface TopicsCallback {
		public void onTopicsLoaded(List<FaqItem> topics);
	}

}
