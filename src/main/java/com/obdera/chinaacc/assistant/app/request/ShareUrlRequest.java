/*
 * A raw Volley Request that GETs a share-info endpoint and turns its JSON body into a flat string
 * map for a listener. parseNetworkResponse decodes the bytes with the charset taken from the
 * response headers and passes the text to parseResponse, which extracts the fields.
 * deliverResponse then casts the result back to a map and forwards it through deliver().
 */
package com.obdera.chinaacc.assistant.app.request;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.frame.log.Logger;
import com.obdera.lib.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ShareUrlRequest extends Request {
	private Response.Listener<Map<String, String>> listener;
	
	/**
	 * Starts empty, and getParams() returns this same map.
	 */
	Map<String, String> params = null;



	@Override
	protected void deliverResponse(Object paramObject) {
		deliver((Map) paramObject);
	}
	
	public ShareUrlRequest(String url, Response.Listener<Map<String, String>> listener,
			Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener);
		this.listener = listener;
		this.params = new HashMap<String, String>();
	}
	
	@Override
	protected Response<Map<String, String>> parseNetworkResponse(NetworkResponse response) {
		String parsed = null;
		Map<String, String> map = null;
		try {
			// If the charset is unsupported, map stays null and the listener receives null as a
			// successful result.
			parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			if (!TextUtils.isEmpty(parsed)) 
				map=parseResponse(parsed);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// Cache metadata is taken from the response headers, so Volley's cache rules apply to this
		// reply.
		return Response.success(map, HttpHeaderParser
				.parseCacheHeaders(response));
	}

	protected void deliver(Map<String, String> paramT) {
		if (this.listener != null)
			this.listener.onResponse(paramT);
	}
	

	@Override
	public Map<String, String> getParams() throws AuthFailureError {
		return params;
	}
	

	/**
	 * 解析请求的返回数据
	 * 
	 * @param response
	 */
	private Map<String, String> parseResponse(String response) {
		Logger.info("getShareUrl", response);
		Map<String, String> map = new HashMap<String, String>();
		// Double negation: an empty body yields an empty map with no "code" key.
		if (!StringUtils.isNotEmpty(response)) {
			return map;
		}
		JSONObject jsonResponse;
		try {
			jsonResponse = new JSONObject(response);
			String code = jsonResponse.optString("code");
			map.put("code", code);
			// On "1", only the keys present in the reply are copied. For example,
			// {"code":"1","hour":"2"} yields {code=1, hour=2}. Otherwise only msg is added.
			if ("1".equals(code)) {
				if(jsonResponse.has("hour")){
					map.put("hour", jsonResponse.optString("hour"));	
				}
				if(jsonResponse.has("iconUrl")){
					map.put("iconUrl", jsonResponse.optString("iconUrl"));	
				}
				if(jsonResponse.has("minute")){
					map.put("minute", jsonResponse.optString("minute"));		
				}
				if(jsonResponse.has("fullName")){
					map.put("fullName", jsonResponse.optString("fullName"));		
				}

			} else {
				map.put("msg", jsonResponse.optString("msg"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return map;
	}
}
