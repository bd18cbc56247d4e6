/*
 * Fetches, by GET, a count of FAQ answers per product and hands it to the caller's listener as a
 * list of FaqAnswer. Volley runs parseNetworkResponse off the main thread: it decodes the body
 * with the charset from the response headers and passes the text to parseCounts. deliverResponse
 * then forwards the result through notifyResult. The list is reported as a success even when it is
 * null, so listeners must check for null.
 */
package com.obdera.chinaacc.assistant.faq.request;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.chinaacc.assistant.faq.model.FaqAnswer;
import com.obdera.frame.log.Logger;
import com.obdera.lib.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FaqAnswerCountRequest extends Request<List<FaqAnswer>> {

	/**
	 * 请求所需的头部
	 */
	Map<String, String> headers = null;

	/**
	 * 请求成功所需的监听器
	 */
	private Response.Listener<List<FaqAnswer>> listener;

	/**
	 * 解析后的数据反馈到主线程UI
	 */
	@Override
	protected void deliverResponse(List<FaqAnswer> object) {
		notifyResult(object);
	}

	/**
	 * 构造方法
	 * 
	 * @param url
	 * @param listener
	 * @param errorListener
	 */
	public FaqAnswerCountRequest(String url,
			Response.Listener<List<FaqAnswer>> listener, Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener);

		this.listener = listener;
		headers = new HashMap<String, String>();
	}

	@Override
	protected Response<List<FaqAnswer>> parseNetworkResponse(NetworkResponse response) {
		// Stays null for an empty body or an unknown charset. That null is still wrapped in
		// Response.success below, so the error listener is not called in those cases.
		List<FaqAnswer> jsonResult = null;

		try {
			String jsonString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			if (!TextUtils.isEmpty(jsonString)) {
				jsonResult = parseCounts(jsonString);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return Response.success(jsonResult,
				HttpHeaderParser.parseCacheHeaders(response));
	}

	/**
	 * 通知成功的数据
	 * 
	 * @param jsonResult
	 */
	protected void notifyResult(List<FaqAnswer> jsonResult) {
		if (listener != null) {
			listener.onResponse(jsonResult);
		}
	}

	/**
	 * 添加除了默认头部之外的其他HTTP请求头部
	 */
	@Override
	public Map<String, String> getHeaders()
			throws AuthFailureError {
		return headers;
	}

	/**
	 * 解析各产品的答疑数量
	 */
	private List<FaqAnswer> parseCounts(String result) {
		Logger.log("FaqAnswerCountRequest", result);
		// Code "1" without "faqCntList" gives an empty list, and any other code gives null. A JSON
		// error is printed and the list built so far is returned, which is empty if the body is
		// not JSON at all. Each item becomes one FaqAnswer with productID as its book id and
		// faqCnt as its count, both kept as strings and "" when the key is absent.
		List<FaqAnswer> faqList = new ArrayList<FaqAnswer>();
		if (StringUtils.isNotEmpty(result)) {
			try {
				JSONObject jsonCenter = new JSONObject(result);
				String code = jsonCenter.optString("code");
				if (null != code && code.equals("1")) {
					if (jsonCenter.has("faqCntList")) {
						JSONArray jsonArray = jsonCenter
								.getJSONArray("faqCntList");
						int l = jsonArray.length();
						for (int i = 0; i < l; i++) {
							JSONObject jsonItem = jsonArray.getJSONObject(i);
							FaqAnswer unReadTimeInfo = new FaqAnswer();
							unReadTimeInfo.setBookId(jsonItem.optString("productID"));
							unReadTimeInfo.setFaqCnt(jsonItem.optString("faqCnt"));
							faqList.add(unReadTimeInfo);
						}
					}
				} else {
					jsonCenter.optString("msg");
					faqList = null;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return faqList;
	}
}
