/*
 * Fetches the essential FAQ list either for a question (queryType "0") or for a knowledge point
 * (queryType "1"), over a range given by start and end indexes. The constructor picks the endpoint
 * and keeps only the matching question or point; send() signs and queues a POST request;
 * parseFaqList fills faqList and resultFlag, which the listener then places in the Message. The
 * callback gets what 0 with obj the list and arg1 the flag, -1 when parsing fails, and -2 on a
 * network error. Any other queryType leaves the URL, question and point unset.
 */
package com.obdera.chinaacc.assistant.search.point;

import android.content.Context;
import android.os.Message;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.FormRequest;
import com.obdera.chinaacc.assistant.app.entity.PageExtra;
import com.obdera.chinaacc.assistant.app.util.AppConfig;
import com.obdera.chinaacc.assistant.search.bean.ScanFaq;
import com.obdera.chinaacc.assistant.search.bean.ScanPoint;
import com.obdera.chinaacc.assistant.search.bean.ScanQuestion;
import com.obdera.chinaacc.assistant.search.callback.ResultCallback;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.EncryptUtil;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.DeviceUtils;
import com.obdera.lib.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取精华FAQ的请求
 */
public class ScanFaqGetListRequest {

	private String endIndex;
	private String startIndex;

	/**
	 * Only "0" and "1" select an endpoint and signing scheme; the value is read both by the
	 * constructor and by send().
	 */
	public String queryType;

	private ScanPoint point;
	private ScanQuestion question;
	private Context context;

	/**
	 * Replaced only when a reply carries a non-empty list, so it may hold a list from an earlier
	 * reply of this instance, or null.
	 */
	private ArrayList<ScanFaq> faqList;
	private String url;
	private int resultFlag;

	private ResultCallback callback;

	public ScanFaqGetListRequest(Context context, String queryType,
			ScanQuestion question, ScanPoint point, String startIndex,
			String endIndex, ResultCallback callback) {
		this.queryType = queryType;
		if ("0".equals(queryType)) {
			url = AppConfig.getMemberApi()
					+ "/mobile/bookteaching/faq/getEssentialFaqByQuesID.shtm";
			this.question = question;
		} else if ("1".equals(queryType)) {
			url = AppConfig.getMemberApi()
					+ "/mobile/bookteaching/faq/getEssentialFaqByPointID.shtm";
			this.point = point;
		}
		this.startIndex = startIndex;
		this.endIndex = endIndex;
		this.context = context;
		this.callback = callback;
	}

	/**
	 * 发送请求
	 */
	public void send() {
		FormRequest request = new FormRequest(
				Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Logger.log(
								"ScanFaqGetListRequest", response);
						if (null != callback) {
							Message message = new Message();

							if (!parseFaqList(response)) {
								message.what = -1;
							} else {
								message.what = 0;
								message.obj = faqList;
								message.arg1 = resultFlag;
							}
							callback.onResult(message);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (null != callback) {
							Message message = new Message();
							message.what = -2;
							callback.onResult(message);
						}
					}
				});
		try {
			Map<String, String> params = request.getParams();

			String curTime = DateUtils.formatDate(new Date());
			String pkey = null;
			if ("0".equals(queryType)) {
				// Question mode signs "1" + question ID + time + personal key; the indexes are
				// sent but not signed.
				String preSign = "1" + question.getQuestionId() + curTime
						+ AppConfig.getPersonalKey();
				pkey = EncryptUtil.encrypt(preSign);
				String questionId = question.getQuestionId();
				params.put("questionID", questionId);
				params.put("boardID", question.getBoardId() + "");
			} else if ("1".equals(queryType)) {
				String pointId = point.getPointId();
				String description = point.getDescription();
				// Point mode also signs the start and end indexes, for example "1" + "25" + "0" +
				// "10" + time + key for point 25, items 0 to 10.
				String preSign = "1" + pointId + startIndex + endIndex
						+ curTime + AppConfig.getPersonalKey();
				pkey = EncryptUtil.encrypt(preSign);
				params.put("pointID", pointId);
				// The point's description holds the boardID that QuestionAnalysisRequest stored
				// for related points.
				params.put("boardID", description + "");
			}

			params.put("startIndex", startIndex);
			params.put("endIndex", endIndex);
			// For a queryType other than "0" or "1", pkey is still null when it is put here.
			params.put("pkey", pkey);
			params.put("time", curTime);
			params.put("platformSource", "1");
			params.put("version",
					DeviceUtils.getVersionName(context));
			if (PageExtra.isLoggedIn()) {
				params.put(
						"uid",
						PageExtra.getUid());
			}
			String requestUrl = StringUtils.buildUrl(url, params);
			Logger.log(
					"ScanFaqGetListRequest", requestUrl);
		} catch (AuthFailureError e) {
			e.printStackTrace();
		}

		BaseApplication.getInstance().getRequestQueue()
				.add(request);
	}

	/**
	 * 解析题目精华集合解析
	 */
	private boolean parseFaqList(String response) {
		boolean isParse = false;
		try {
			JSONObject resultJson = new JSONObject(response);
			String coreFlag = resultJson.optString("code");
			try {
				// resultFlag is always 1 once the body is valid JSON, whatever the code.
				resultFlag = 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Codes "1" and "2" are both accepted; any other code, or a missing array, returns
			// false and the listener reports what -1.
			if ("1".equals(coreFlag) || "2".equals(coreFlag)) {
				JSONArray topicArray = resultJson
						.optJSONArray("EssentialFaqList");
				if (null != topicArray) {
					int size = topicArray.length();
					// An empty array still counts as parsed but leaves faqList as it was, so obj
					// may be null or a list from an earlier reply.
					if (0 != size) {
						faqList = new ArrayList<ScanFaq>();
						for (int i = 0; i < topicArray.length(); i++) {
							// getJSONObject throws on a non-object entry; the catch below then
							// makes the whole reply fail as what -1.
							JSONObject singleQuestionJson = topicArray
									.getJSONObject(i);
							ScanFaq singleQuestion = new ScanFaq();
							singleQuestion
									.setFaqId(singleQuestionJson
											.optString("faqID"));
							singleQuestion
									.setContent(singleQuestionJson
											.optString("content"));
							singleQuestion
									.setTitle(singleQuestionJson
											.optString("title"));
							singleQuestion
									.setCategoryId(singleQuestionJson
											.optString("categoryID"));
							singleQuestion
									.setTopicId(singleQuestionJson
											.optString("topicID"));
							singleQuestion
									.setBoardId(singleQuestionJson
											.optString("boardID"));
							singleQuestion
									.setAnswer(singleQuestionJson
											.optString("answer"));
							singleQuestion
									.setAnswerTime(singleQuestionJson
											.optString("answerTime"));
							singleQuestion
									.setAnswererName(singleQuestionJson
											.optString("answererName"));
							singleQuestion
									.setIsAnswer(singleQuestionJson
											.optString("isAnswer"));
							singleQuestion
									.setUserName(singleQuestionJson
											.optString("userName"));
							singleQuestion
									.setCreateTime(singleQuestionJson
											.optString("createTime"));
							// icontype
							singleQuestion
									.setFaqType(singleQuestionJson
											.optString("iconUrl"));
							// status
							singleQuestion
									.setFaqStatus(singleQuestionJson
											.optString("essential"));
							// The reply's uid field is stored as the user avatar, just as iconUrl
							// and essential above are stored as type and status.
							singleQuestion
									.setUserAvatar(singleQuestionJson
											.optString("uid"));
							faqList.add(singleQuestion);
						}
					}
					isParse = true;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isParse;
	}
}
