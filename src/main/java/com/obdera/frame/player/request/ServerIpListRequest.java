/*
 * Volley GET request for a server address list. The URL is rebuilt on every getUrl call from the
 * current time, the device id, platformSource 1 and a pkey derived from them. The JSON reply is
 * accepted only when its code is 1, and its "ip" field is delivered as the result string.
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

import org.json.JSONObject;

public class ServerIpListRequest extends StringRequest {
	private final String TAG = "GetIPsRequest";
	private String deviceId;

	public ServerIpListRequest(String deviceId, Response.Listener<String> listener,
	        Response.ErrorListener errorListener) {
        // The empty URL is not used, because Volley sends whatever getUrl returns.
        super(Method.GET, "", listener, errorListener);
        this.deviceId = deviceId;
    }

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			// Decodes with the charset named in the response headers and falls back to the
			// platform default when that charset is unsupported.
			parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
		} catch (UnsupportedEncodingException e) {
			parsed = new String(response.data);
		}
		JSONObject result = null;
		try {
			Logger.info(TAG, parsed);
			result = new JSONObject(parsed);
		} catch (Exception e) {
			e.printStackTrace();
			// Text that is not a JSON object fails the request with an error that has no message.
			return Response.error(new VolleyError());
		}

		// optInt gives 0 for a missing or non-numeric code, and that counts as failure.
		int pingcode = result.optInt("code");
		if (pingcode != 1) {
			return Response.error(new VolleyError("获取IP列表失败"));
		}

		// A missing ip field gives an empty string rather than an error.
		String serverIp = result.optString("ip");
		return Response.success(serverIp, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	public String getUrl() {
		Map<String, String> map = new HashMap<String, String>();
		String ptime = DateUtils.format(new Date());
		map.put("ptime", ptime);
		map.put("deviceID", deviceId);
		String pkey;
        String platformsource = "1";
		// The signature covers the device id and the timestamp, so it changes each time the URL is
		// built.
		pkey = EncryptUtil.encrypt(deviceId + ptime + "YOUR_IP_LIST_KEY");
        map.put("platformSource", platformsource);
        map.put("pkey", pkey);
        return StringUtils.buildUrl("http://api.example/analysisApi" + "/getiplist.shtm", map);
    }
}
