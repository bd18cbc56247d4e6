/*
 * A Volley GET request whose parse step keeps none of the body and reports success with a null
 * result. deliverResponse then passes that null to the String listener. Only the response's cache
 * headers are used.
 */
package com.obdera.chinaacc.assistant.app.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayInputStream;

/**
 * 以String回调结果的请求，网络数据不做解析
 */
public class RawStringRequest extends Request {

	/**
	 * 完成回调的接口实例
	 */
	private Response.Listener<String> listener;

	/**
	 * 回调
	 * 
	 * @param response
	 */
	@Override
	protected void deliverResponse(Object response) {
		deliverString((String) response);
	}

	/**
	 * 创建对象
	 * 
	 * @param url
	 *            请求的地址
	 * @param listener
	 *            成功侦听器
	 * @param errorListener
	 *            失败侦听器
	 */
	public RawStringRequest(String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		// The method is always GET, with no body.
		super(Method.GET, url, errorListener);
		this.listener = listener;
	}

	/**
	 * 不解析网络数据，结果为空
	 * 
	 * @param response
	 *            联网请求到的数据
	 * @return 结果为null的响应
	 */
	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		if (response != null) {
		    new ByteArrayInputStream(response.data);
		}
		// On success the listener always receives null, whatever the server sent.
		return Response.success(null,
				HttpHeaderParser.parseCacheHeaders(response));
	}

	/**
	 * 调用回调接口，回调数据
	 * 
	 * @param jsonString
	 *            对象解析得到的信息
	 */
	protected void deliverString(String jsonString) {
		// With a null listener, the result is dropped without notice.
		if (listener != null) {
			listener.onResponse(jsonString);
		}
	}
}
