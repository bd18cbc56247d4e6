/*
 * Reduces a JSON reply to a map holding its trimmed code and its msg, leaving the network side to
 * MapRequest.
 */
package com.obdera.chinaacc.assistant.app.request;

import com.android.volley.Response;
import com.obdera.lib.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CodeMapRequest extends MapRequest {

	public CodeMapRequest(String url, Response.Listener<Map<String, Object>> listener,
                          Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
	}

	@Override
	protected Map<String, Object> parseResponse(String result) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		try {
			JSONObject object = new JSONObject(result);
			// An absent or empty code leaves the map empty, as does any exception. The method
			// never returns null.
			String code = object.optString("code");
			if (!StringUtils.isEmpty(code)) {
				String msg = object.optString("msg");
				resultMap.put("code", code.trim());
				resultMap.put("msg", msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultMap;
	}

}
