/*
 * Builds a signed POST that asks the member server to credit gold for a task, then records the
 * outcome locally and reports it through a ResultCallback. The constructor copies the user and
 * credit data and fixes the endpoint. submitScore fills the form parameters and queues the request
 * on the app-wide Volley queue. Replies go to handleResponse, which maps the server code to a
 * Message.what value (0, -1 or -2) and updates the local task time, points and the RequestLimiter
 * entry. Network errors also reach the callback, with what = -2.
 */
package com.obdera.chinaacc.assistant.app.request;

import android.content.Context;
import android.os.Message;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.FormRequest;
import com.obdera.chinaacc.assistant.app.dao.LocalDataDao;
import com.obdera.chinaacc.assistant.app.entity.Credits;
import com.obdera.chinaacc.assistant.app.entity.PageExtra;
import com.obdera.chinaacc.assistant.app.util.AppConfig;
import com.obdera.chinaacc.assistant.search.callback.ResultCallback;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.request.RequestLimiter;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.EncryptUtil;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.StringUtils;
import com.obdera.lib.util.AppUtils;

import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加分请求
 * 
 */
public class AddScoreRequest {

	/** 请求地址 */
	private String url;
	/** 用户id */
	private String userId;
	/** 用户名 */
	private String userName;
	/** 积分类型 */
	private String scoreType;
	/** 加分的金币 */
	private String goldNumber;
	/** 服务器端返回的结果码 */
	private String resultCode;
	/** 任务id */
	private String recordId;
	/** 上下文 */
	private Context context;
	/** 缓存键 */
	private String cacheKey;
	/** 请求结果监听器 */
	private ResultCallback resultListener;
	/** 操作数据库 */
	private LocalDataDao recorder;

	/**
	 * 初始化加分请求
	 * 
	 * @param context
	 *            上下文
	 * @param userId
	 *            用户id
	 * @param userName
	 *            用户名
	 * @param cacheKey
	 *            缓存的键
	 * @param credits
	 *            加分需要的数据
	 * @param resultListener
	 *            请求结果监听器
	 */
	public AddScoreRequest(Context context, String userId, String userName,
			String cacheKey, Credits credits, ResultCallback resultListener) {
		// credits must be non-null, since its getters are read here for the type, gold amount and
		// task id.
		this.context = context;
		this.cacheKey = cacheKey;
		this.resultListener = resultListener;
		url = AppConfig.getMemberApi()
				+ "/mobile/bookteaching/addBBSCoin.shtm";
		this.userId = userId;
		this.userName = userName;
		this.scoreType = credits.getPlusCreditsType();
		this.goldNumber = credits.getPlusGoldNumber();
		this.recordId = credits.getTaskId();
		// Each request gets its own LocalDataDao, which handleResponse uses only after the server
		// answers.
		recorder = new LocalDataDao();
	}

	/**
	 * Values are put into the map returned by FormRequest.getParams before the request is queued.
	 */
	public void submitScore() {
		FormRequest request = new FormRequest(
				Request.Method.POST, url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Logger.info("AddScoreRequest"
								, response);
						handleResponse(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A transport error gives the listener what = -2, the same value
						// handleResponse uses for an empty or unparsable reply.
						Message message = new Message();
						if (resultListener != null) {
							message.what = -2;
							resultListener.onResult(message);
						}
					}
				});
		try {
			// 获得params
			Map<String, String> params = request
					.getParams();
			// One timestamp feeds both the pkey digest and the "time" parameter, so both carry the
			// same value.
			String time = DateUtils
					.formatDate(new Date());
			String version = AppUtils
					.getVersionName(context);
			// The digest input is userId, userName, time and the personal key, concatenated in
			// exactly this order.
			params.put("pkey", EncryptUtil
					.encrypt(userId + userName + time
							+ AppConfig
									.getPersonalKey()));
			params.put("time", time);
			params.put("uid", userId);
			params.put("userName", userName);
			params.put("platformSource", "1");
			params.put("version", version);
			params.put("type", scoreType);
			params.put("goldNumber", goldNumber);
			Logger.info("AddScoreRequest"
					, StringUtils
							.buildUrl(url, params));
		} catch (AuthFailureError e) {
			// If getParams throws, the request is still queued below without these parameters.
			e.printStackTrace();
		}
		RequestQueue requestQueue = BaseApplication.getInstance()
				.getRequestQueue();
		requestQueue.add(request);
	}

	/** 处理服务器的返回结果 */
	public void handleResponse(String response) {
		// 0 added, -1 already claimed or refused, -2 no usable reply
		Message message = new Message();
		// -2 stays in place when the response is empty or the JSON constructor throws.
		message.what = -2;
		if (!StringUtils.isEmpty(response)) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				if (jsonObject != null) {
					resultCode = jsonObject.optString("code");
					// Example: code "1" gives what 0, while "-1" or any other code, such as "0",
					// gives -1.
					message.what = "1".equals(resultCode) ? 0 : -1;
					if ("1".equals(resultCode)) {
						Logger.info("AddScoreRequest"
								, "加分成功");
						// 加分成功后更新任务的领取时间
						recorder
								.updateGoldTaskLevelTime(
										recordId,
										PageExtra
												.getUid(),
										String.valueOf(new Date()
												.getTime()));
						// Only the success branch adds goldNumber to the stored points, so a
						// repeated claim ("-1") never counts twice.
						recorder.addCreditPoint(
								PageExtra
										.getUid(),
								goldNumber);
						// The cacheKey is recorded only after code "1" or "-1", not after other
						// codes or errors.
						RequestLimiter
								.record(cacheKey);
					} else if ("-1".equals(resultCode)) {
						Logger.info("AddScoreRequest"
								, "重复领取");
						// A repeated claim still stamps the task with the current epoch
						// milliseconds, like a success.
						recorder
								.updateGoldTaskLevelTime(
										recordId,
										PageExtra
												.getUid(),
										String.valueOf(new Date()
												.getTime()));
						RequestLimiter
								.record(cacheKey);
					} else {
						// Other codes leave local task data and the limiter unchanged.
						Logger.info("AddScoreRequest"
								, "加分失败");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// On the reply path the listener is called once per response, whatever the outcome.
		if (resultListener != null) {
			resultListener.onResult(message);
		}
	}
}
