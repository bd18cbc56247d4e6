/*
 * POSTs a form of parameters and turns the reply into a list of Faq items for the caller's
 * listener. The form body comes from the map that getParams returns, which Volley reads when it
 * builds the POST body. parseNetworkResponse decodes the body with the response charset, logs it
 * and hands it to parseFaqList. deliverResponse passes the outcome, null included, through
 * notifyResult.
 */
package com.obdera.chinaacc.assistant.faq.request;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.chinaacc.assistant.faq.model.Faq;
import com.obdera.frame.log.Logger;
import com.obdera.lib.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FaqGetAllListRequest extends Request<List<Faq>> {

	private String tag = "FaqGetAllListRequest";
	/**
	 * 请求所需的头部
	 */
	Map<String, String> headers = null;
	/**
	 * Final and returned by reference from getParams, so entries put into it through that getter
	 * before the request is queued become the form fields. When the map is empty, no form fields
	 * are sent.
	 */
	private final Map<String, String> params = new HashMap<String, String>();

	/** 调用方填入的表单参数 */
	@Override
	public Map<String, String> getParams() throws AuthFailureError {
		return params;
	}

	/**
	 * 请求成功所需的监听器
	 */
	private Response.Listener<List<Faq>> listener;

	/**
	 * 解析后的数据反馈到主线程UI
	 */
	@Override
	protected void deliverResponse(List<Faq> object) {
		notifyResult(object);
	}

	/**
	 * 构造方法
	 * 
	 * @param url
	 * @param listener
	 * @param errorListener
	 */
	public FaqGetAllListRequest(String url,
			Response.Listener<List<Faq>> listener,
			Response.ErrorListener errorListener) {
		super(Method.POST, url, errorListener);

		this.listener = listener;
		headers = new HashMap<String, String>();
	}

	@Override
	protected Response<List<Faq>> parseNetworkResponse(NetworkResponse response) {
		// Left null for an empty body or an unsupported charset, and still reported to the
		// listener as a success.
		List<Faq> jsonResult = null;

		try {
			String jsonString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			Logger.print(tag, "response result = " + jsonString);
			if (!TextUtils.isEmpty(jsonString)) {
				jsonResult = parseFaqList(jsonString);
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
	protected void notifyResult(List<Faq> jsonResult) {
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
	 * 解析提问列表信息
	 */
	private List<Faq> parseFaqList(String result) {
		// Uses the same rules as the count parser: code "1" with no "faqList" yields an empty
		// list, other codes yield null, and a parse error keeps the items built so far. Every
		// field is read with optString, so a missing key becomes "". The answer text comes from
		// "answer1", the quote from "pointContext" and the earlier question from "preContext".
		List<Faq> faqList = new ArrayList<Faq>();
		if (StringUtils.isNotEmpty(result)) {
			try {
				JSONObject jsonCenter = new JSONObject(result);
				String code = jsonCenter.optString("code");
				if (null != code && code.equals("1")) {
					if (jsonCenter.has("faqList")) {
						JSONArray jsonArray = jsonCenter
								.getJSONArray("faqList");
						int l = jsonArray.length();
						for (int i = 0; i < l; i++) {
							JSONObject jsonItem = jsonArray.getJSONObject(i);
							Faq faq  = new Faq();
							faq.setSubmitDate(jsonItem.optString("createTime"));
							faq.setAnswerer(jsonItem.optString("answerer"));
							faq.setFaqId(jsonItem.optString("faqID"));
							faq.setFaqContent(jsonItem.optString("content"));
							faq.setAnswerContent(jsonItem.optString("answer1"));
							faq.setIsTopic(jsonItem.optString("isTopic"));
							faq.setBoardId(jsonItem.optString("boardID"));
							faq.setTopicId(jsonItem.optString("topicID"));
							faq.setIsAnswer(jsonItem.optString("isAnswer"));
							faq.setBookId(jsonItem.optString("productID"));
							faq.setBookName(jsonItem.optString("productName"));
							faq.setQuoteContent(jsonItem.optString("pointContext"));
							faq.setIsRead(jsonItem.optString("isRead"));
							faq.setAnswerDate(jsonItem.optString("answerTime"));
							faq.setFaqType(jsonItem.optString("faqFlag"));
							faq.setOldContent(jsonItem.optString("preContext"));
							faqList.add(faq);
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
