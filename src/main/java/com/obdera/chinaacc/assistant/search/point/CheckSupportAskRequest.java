/*
 * Posts a signed form request to the member API's getIsPay endpoint for one board and an optional
 * point, then reports the reply through a ResultCallback. The constructor fixes the board, point,
 * context and endpoint URL; send() builds the Volley request, fills its parameter map and queues
 * it on the application's shared request queue. The listeners wrap each outcome in a Message: what
 * 0 with obj holding the reply's code string, or what -2 when the body is not JSON or the request
 * fails. With a null callback the reply is only logged.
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
import com.obdera.chinaacc.assistant.search.callback.ResultCallback;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.EncryptUtil;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.DeviceUtils;
import com.obdera.lib.util.StringUtils;

import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取答疑板块是否支持收费
 */
public class CheckSupportAskRequest {

	private ResultCallback callback;
	private String url;

	/**
	 * A value of "0" makes the response handler take the board ID from the reply and return it in
	 * arg1.
	 */
	private String boardId;
	private String pointId;

	private Context context;

	public CheckSupportAskRequest(Context context, String boardId,
			String pointId, ResultCallback callback) {
		this.boardId = boardId;
		this.pointId = pointId;
		this.context = context;
		this.callback = callback;
		url = AppConfig.getMemberApi()
				+ "/mobile/bookshop/faq/getIsPay.shtm";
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
								"CheckIsSupportAskRequest", response);
						if (null != callback) {
							Message message = new Message();
							try {
								JSONObject jsonObject = new JSONObject(
										response);
								String code = jsonObject.optString("code");
								String msg = jsonObject.optString("msg");
								// 板块ID为0时，从返回结果中读取板块ID
								if ("0".equals(boardId)
										&& jsonObject.has("boardID")) {
									String id = jsonObject
											.optString("boardID");
									try {
										// A boardID that is not an integer, such as "abc", is only
										// printed and leaves arg1 at 0.
										message.arg1 = Integer
												.parseInt(id);
									} catch (Exception e1) {
										e1.printStackTrace();
									}
								}
								message.what = 0;
								message.obj = code;
							} catch (JSONException e) {
								// The same code -2 marks unparseable bodies and network errors, so
								// callers cannot tell them apart.
								message.what = -2;
								e.printStackTrace();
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
			// Parameters are written into the map that request.getParams() returns, so the request must be
			// built before this block and queued after it.
			Map<String, String> params = request.getParams();

			String curTime = DateUtils.formatDate(new Date());
			String uid = PageExtra.getUid();
			// The signature covers uid, board, time and personal key in that order, and the same
			// time string is sent as the time parameter.
			String preSign = uid + boardId + curTime
					+ AppConfig.getPersonalKey();
			String pkey = EncryptUtil.encrypt(preSign);

			params.put("pkey", pkey);
			params.put("time", curTime);
			params.put("uid", uid);
			params.put("boardID", boardId);
			// pointID is sent only when it is non-empty, and the signature leaves it out either
			// way.
			if (!StringUtils.isEmpty(pointId)) {
				params.put("pointID", pointId);
			}
			params.put("platformSource", "1");
			params.put("version",
					DeviceUtils.getVersionName(context));

			String requestUrl = StringUtils.buildUrl(url, params);
			Logger.log("CheckIsSupportAskRequest", requestUrl);
		} catch (AuthFailureError e) {
			e.printStackTrace();
		}
		BaseApplication.getInstance().getRequestQueue()
				.add(request);
	}
}
