/*
 * Abstract Volley POST request that decodes the body into a Map and delivers it to a typed
 * listener. Subclasses supply parseResponse to turn the decoded body string into the map.
 */
package com.obdera.chinaacc.assistant.app.request;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * POST请求，返回结果解析为Map
 */
public abstract class MapRequest extends Request {
	/**
	 * This map is what getParams returns, so its entries form the POST parameters. It starts
	 * empty.
	 */
	private Map<String, String> headers = null;
	private Response.Listener<Map<String, Object>> listener = null;

	@Override
	@SuppressWarnings("unchecked")
	protected void deliverResponse(Object response) {
		// The cast holds because parseNetworkResponse always wraps a Map, or null, in its
		// Response.
		notifyListener((Map<String, Object>) response);
	}

	public MapRequest(String url, Response.Listener<Map<String, Object>> listener,
			Response.ErrorListener errorListener) {
		super(Method.POST, url, errorListener);
		this.listener = listener;
		headers = new HashMap<String, String>();
	}

	@Override
	protected Response<Map<String, Object>> parseNetworkResponse(NetworkResponse response) {
		Map<String, Object> map = null;
		try {
			// Bytes are decoded with the charset named in the response headers.
			String mappingString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			// An empty body skips parseResponse, so the listener receives null.
			if (!TextUtils.isEmpty(mappingString)) {
				map = parseResponse(mappingString);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Success is returned even when parsing threw. The listener then gets a null map, and the
		// error listener is not called.
		return Response.success(map,
				HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	public void deliverError(VolleyError error) {
		super.deliverError(error);
	}

	protected void notifyListener(Map<String, Object> response) {
		if (listener != null) {
			listener.onResponse(response);
		}
	}

	@Override
	public Map<String, String> getParams() throws AuthFailureError {
		return headers;
	}

	protected abstract Map<String, Object> parseResponse(String response);
}
