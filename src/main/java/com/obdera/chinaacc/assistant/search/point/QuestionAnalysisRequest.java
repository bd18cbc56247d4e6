/*
 * Fetches the analysis of one scanned question and fills it into the ScanQuestion given through
 * setQuestion, which must be set before send() because its ID is read while signing. send() signs
 * questionId + time + personal key and queues the form request, and parseQuestion copies answer,
 * analysis, accuracy and counts onto the question along with a list of related points. The
 * callback gets what 0 with that same question object, -1 when the code is not 1 or parsing
 * throws, and -2 on a network error.
 */
package com.obdera.chinaacc.assistant.search.point;

import android.os.Message;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.FormRequest;
import com.obdera.chinaacc.assistant.app.entity.PageExtra;
import com.obdera.chinaacc.assistant.app.util.AppConfig;
import com.obdera.chinaacc.assistant.search.bean.ScanPoint;
import com.obdera.chinaacc.assistant.search.bean.ScanQuestion;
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
import org.json.JSONObject;

/**
 * 获取题目解析的请求
 * 
 */
public class QuestionAnalysisRequest {

	private ScanQuestion question;
	private ResultCallback callback;

	public QuestionAnalysisRequest(ResultCallback callback) {
		this.callback = callback;
	}

	public void setQuestion(ScanQuestion question) {
		this.question = question;
	}

	/**
	 * 发送请求
	 */
	public void send() {
		final String url = AppConfig.getMemberApi()
				+ "/mobile/qrcode/questionAnalysis.shtm";
		FormRequest request = new FormRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Logger.log("QuestionAnalysisRequest",
								"response: "
										+ response);
						if (callback != null) {
							Message message = new Message();
							ScanQuestion question = parseQuestion(response);
							if (question == null) {
								message.what = -1;
							} else {
								message.what = 0;
								message.obj = QuestionAnalysisRequest.this.question;
							}
							callback.onResult(message);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (callback != null) {
							Message message = new Message();
							message.what = -2;
							callback.onResult(message);
						}
					}
				});

		try {
			Map<String, String> params = request.getParams();

			String currentTime = DateUtils.formatDate(new Date());
			String preSign = question.getQuestionId()
					+ currentTime + AppConfig.getPersonalKey();
			String pkey = EncryptUtil.encrypt(preSign);

			params.put("questionid", question.getQuestionId()
					+ "");
			params.put("version",
					PageExtra.getVersion());
			params.put("platformSource", "1");

			params.put("time", currentTime);
			params.put("pkey", pkey);

			String requestUrl = StringUtils.buildUrl(url, params);
			Logger.log("QuestionAnalysisRequest", requestUrl);
		} catch (AuthFailureError e) {
			e.printStackTrace();
		}
		BaseApplication.getInstance().getRequestQueue()
				.add(request);
	}

	/**
	 * 解析获取的题目解析信息
	 */
	private ScanQuestion parseQuestion(String response) {
		// 知识点信息，返回时需要传递出去
		List<ScanPoint> points = new ArrayList<ScanPoint>();
		try {
			JSONObject jsonObj = new JSONObject(response);

			int code = jsonObj.optInt("code");
			// A code other than 1 returns before any field is set, so a failed reply leaves the
			// question as it was.
			if (code != 1) {
				return null;
			}
			question.setAnalysis(jsonObj.optString(
					"Analysist"));
			question.setFallibilityOption(jsonObj
					.optString("fallibilityOption"));
			question.setDoQuestionCount(jsonObj.optInt("DoQuestionCount"));
			question.setAnswer(jsonObj
					.optString("answer"));
			question.setAccuracy(jsonObj.optString("Accuracy"));

			// A reply with no ralatePoint array leaves the point list empty.
			JSONArray pointArr = jsonObj.optJSONArray("ralatePoint");
			// Entries that are not objects are skipped rather than failing the reply.
			for (int i = 0; pointArr != null && i < pointArr.length(); i++) {
				JSONObject pointObj = pointArr.optJSONObject(i);
				if (pointObj != null) {
					ScanPoint point = new ScanPoint();
					point.setPointName(pointObj.optString("pointname"));
					// A missing or non-numeric pointid becomes "0" through optInt.
					point.setPointId(pointObj.optInt("pointid") + "");
					// Several keys land in differently named fields: pointYear as level, courseid
					// as sort index, analysis as parent ID, pointlevel as importance.
					point.setLevel(pointObj.optInt("pointYear"));
					point.setSortIndex(pointObj.optInt("courseid"));
					point.setParentPointId(pointObj.optString("analysis"));
					point.setImportance(pointObj.optInt("pointlevel"));
					// The boardID is kept in the description field, which ScanFaqGetListRequest
					// later sends as boardID when querying by point.
					point.setDescription(pointObj.optString("boardID"));
					points.add(point);
				}
			}

			// Related points are set only after all fields parse; an exception before this leaves
			// earlier setters applied but reports what -1.
			question.setRalatePoints(points);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log("QuestionAnalysisRequest", e.toString());
			return null;
		}
		return question;
	}
}
