/*
 * Fetches the details of one knowledge point and fills them into the ScanPoint given through
 * setPoint, which must be called before send() because the point's ID is read while signing.
 * send() builds a signed form request, logs the URL and queues it; the reply goes to parsePoint,
 * which checks the code, and then parseQuestions and parseOptions turn the question list and its
 * options into beans. The callback gets what 0 with the updated point, -1 when the code is not 1
 * or parsing throws, and -2 on a network error.
 */
package com.obdera.chinaacc.assistant.search.point;

import android.os.Message;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.FormRequest;
import com.obdera.chinaacc.assistant.app.entity.PageExtra;
import com.obdera.chinaacc.assistant.app.util.AppConfig;
import com.obdera.chinaacc.assistant.search.bean.QuesOption;
import com.obdera.chinaacc.assistant.search.bean.QuestionBean;
import com.obdera.chinaacc.assistant.search.bean.ScanPoint;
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

/**
 * 根据知识点id获取知识点详细信息
 *
 */
public class PointAnalysisRequest {

	private ScanPoint point;
	private ResultCallback callback;

	public PointAnalysisRequest(ResultCallback callback) {
		this.callback = callback;
	}

	public void setPoint(ScanPoint point) {
		this.point = point;
	}

	/**
	 * 发送请求
	 */
	public void send() {
		final String url = AppConfig.getMemberApi()
				+ "/mobile/qrcode/pointAnalysis.shtm";
		FormRequest request = new FormRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Logger.log("PointAnalysisRequest",
								"response: "
										+ response);
						if (callback != null) {
							Message message = new Message();
							ScanPoint point = parsePoint(response);
							if (point == null) {
								message.what = -1;
							} else {
								message.what = 0;
								// parsePoint fills and returns the field itself, so obj is the
								// very ScanPoint passed to setPoint, now carrying the description
								// and questions.
								message.obj = PointAnalysisRequest.this.point;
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

		// params stays null if getParams() throws, and buildUrl is then given null.
		Map<String, String> params = null;
		try {
			params = request.getParams();

			String currentTime = DateUtils.formatDate(new Date());
			// The signature is pointId + time + personal key; the same time string goes out as the
			// time parameter, so both come from one formatDate call.
			String preSign = point.getPointId()
					+ currentTime + AppConfig.getPersonalKey();
			String pkey = EncryptUtil.encrypt(preSign);

			params.put("pointid", point.getPointId()
					+ "");
			params.put("version",
					PageExtra.getVersion());
			params.put("platformSource", "1");

			params.put("time", currentTime);
			params.put("pkey", pkey);
		} catch (AuthFailureError e) {
			e.printStackTrace();
		}

		String requestUrl = StringUtils.buildUrl(url, params);
		Logger.log("PointAnalysisRequest", requestUrl);

		BaseApplication.getInstance().getRequestQueue()
				.add(request);
	}

	/**
	 * 解析获取的知识点信息
	 */
	private ScanPoint parsePoint(String response) {
		try {
			JSONObject jsonObj = new JSONObject(response);

			int code = jsonObj.optInt("code");
			// Any code other than 1, including a missing one read as 0, counts as failure and
			// leaves the point unchanged.
			if (code != 1) {
				return null;
			}
			List<QuestionBean> qbList = parseQuestions(response);
			String description = jsonObj.optString("pointDescribe");

			// The pointDescribe text is stored through setParentPointId, so readers of the point
			// find it there.
			point.setParentPointId(description);
			point.setQuestions(qbList);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log("QuestionAnalysisRequest", e.toString());
			return null;
		}
		return point;
	}

	/**
	 * 解析知识点包含的问题
	 */
	private List<QuestionBean> parseQuestions(String response) throws JSONException {
		List<QuestionBean> result = new ArrayList<QuestionBean>();

		// The body is parsed again here, and a code other than 1 returns an empty list.
		JSONObject jsonObj = new JSONObject(response);
		// 加载数据
		int code = jsonObj.optInt("code");
		if (code == 1) {
			JSONArray questionArr = jsonObj.optJSONArray("questionList");
			if (questionArr != null) {
				for (int i = 0; i < questionArr.length(); i++) {
					// A non-object entry gives null here; the resulting NullPointerException
					// reaches parsePoint's catch, and the whole reply is reported as what -1.
					JSONObject questionObj = questionArr.optJSONObject(i);
					QuestionBean qb = new QuestionBean();

					qb.setContent(questionObj.optString("content"));
					qb.setQuesTypeId(questionObj.optString("quesTypeID"));
					qb.setQuesViewType(questionObj.optString("quesviewtype"));

					qb.setQuestionId(questionObj.optString("questionID"));
					qb.setScore(parseFloat(questionObj.optString("score")));
					qb.setAnswer(questionObj.optString("answer"));
					qb.setParentId(questionObj.optString("parentid"));

					qb.setAnalysis(questionObj.optString("analysis"));
					qb.setViewTypeName(questionObj.optString("viewTypeName"));

					qb.setOptions(parseOptions(questionObj.optJSONArray("qzOptionList")));
					result.add(qb);
				}
			}
		}
		return result;
	}

	/**
	 * 解析问题选项
	 */
	private List<QuesOption> parseOptions(JSONArray questionArr) throws JSONException {
		List<QuesOption> result = new ArrayList<QuesOption>();
		if (questionArr != null) {
			for (int i = 0; i < questionArr.length(); i++) {
				JSONObject questionObj = questionArr.optJSONObject(i);
				// The option receives questionID twice: as text in the first argument and
				// converted by parseInt in the last, where a non-numeric ID becomes 0.
				QuesOption option = new QuesOption(
						questionObj.optString("questionID"),
						questionObj.optString("quesOption"),
						questionObj.optString("quesValue"),
						parseInt(questionObj.optString("questionID"))
						);

				result.add(option);
			}
		}
		return result;
	}

	/**
	 * 将字符串转换为数字
	 */
	private Float parseFloat(String str) {
		// Text that is null, empty or not a number yields 0; for example "2.5" gives 2.5 and ""
		// gives 0.
		float f = 0f;
		try {
			f = Float.valueOf(str);
		} catch (Exception e) {
		}
		return f;
	}

	private Integer parseInt(String str) {
		// Same fallback as parseFloat: "12" gives 12, while "" or "1.5" gives 0.
		int i = 0;
		try {
			i = Integer.valueOf(str);
		} catch (Exception e) {
		}
		return i;
	}
}
