/*
 * Volley GET request for a single server address plus a server time value, which are returned
 * together as one string "ip#time". getUrl signs the current time together with platformSource 1.
 * parseNetworkResponse requires code 1, then reads serverIp, and also reads msg from timeParam,
 * which is a JSON object stored as text.
 */
package com.obdera.frame.player.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.EncryptUtil;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerIpRequest extends StringRequest {
	private final String TAG = "GetIPRequest";

	public ServerIpRequest(Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Volley sends the URL from getUrl, so the empty one given here is not used.
        super(Method.GET, "", listener, errorListener);
    }

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			// Uses the charset from the headers, with the platform default as the fallback.
			parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
		} catch (UnsupportedEncodingException e) {
			parsed = new String(response.data);
		}
		JSONObject serverIpJson = null;
		try {
			Logger.info(TAG, parsed);
			serverIpJson = new JSONObject(parsed);
		} catch (Exception e) {
			e.printStackTrace();
			return Response.error(new VolleyError());
		}

		// A missing code reads as 0 and fails the request.
		int pingcode = serverIpJson.optInt("code");
		if (pingcode != 1) {
			return Response.error(new VolleyError("获取单个IP失败"));
		}

		String serverIp = serverIpJson.optString("serverIp");

		String timeStamp = "";
		// timeParam holds JSON as text, so it is parsed a second time; if it is missing or
		// malformed the exception is only logged and the time part stays empty.
		try {
			JSONObject timeObj = new JSONObject(
			        serverIpJson.optString("timeParam"));
			timeStamp = timeObj.optString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// For example, serverIp "a" with msg "b" gives "a#b", and with no time it gives "a#".
		serverIp = serverIp + "#" + timeStamp;
		return Response.success(serverIp, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	public String getUrl() {
		Map<String, String> map = new HashMap<String, String>();
		String ptime = DateUtils.format(new Date());
		// This endpoint takes the time as "time" rather than "ptime", and it signs the platform
		// source and the time instead of a device id.
		map.put("time", ptime);
		String pkey;
        String platformsource = "1";
		pkey = EncryptUtil.encrypt(platformsource + ptime+ "YOUR_SERVER_IP_KEY");
        map.put("platformSource", platformsource);
		map.put("pkey", pkey);
        return StringUtils.buildUrl("http://api.example/analysisApi/getServerIP.shtm", map);
	}
}
