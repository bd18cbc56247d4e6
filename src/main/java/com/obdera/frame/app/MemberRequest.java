/*
 * Base for member-API form POSTs. Subclasses fill params in their constructors, Volley sends them
 * through getParams, and parseNetworkResponse flattens the top-level JSON reply into string values
 * for the listener.
 */
package com.obdera.frame.app;

import android.content.ContentValues;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 会员接口的表单请求，应答 JSON 的各字段以字符串放入 ContentValues；无法解析时为 null
 */
abstract class MemberRequest extends Request<ContentValues> {

	protected final Map<String, String> params = new HashMap<String, String>();
	private final Response.Listener<ContentValues> listener;

	MemberRequest(String url, Response.Listener<ContentValues> listener,
			Response.ErrorListener errorListener) {
		super(Method.POST, url, errorListener);
		this.listener = listener;
	}

	@Override
	protected Map<String, String> getParams() {
		return params;
	}

	@Override
	protected Response<ContentValues> parseNetworkResponse(NetworkResponse response) {
		ContentValues values = null;
		try {
			// The body is decoded as UTF-8 and each top-level key becomes a string value; for
			// example, {"code":1,"uid":"42"} gives code="1" and uid="42".
			JSONObject json = new JSONObject(new String(response.data, "UTF-8"));
			values = new ContentValues();
			for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
				String key = keys.next();
				values.put(key, json.optString(key));
			}
		} catch (Exception e) {
			values = null;
		}
		// A body that is not a JSON object still counts as success, so the listener receives null
		// and the error listener is not called.
		return Response.success(values, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(ContentValues response) {
		listener.onResponse(response);
	}
}
