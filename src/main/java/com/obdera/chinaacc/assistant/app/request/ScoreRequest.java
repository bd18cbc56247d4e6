/*
 * Asks a forum interface for a user's gold-coin score by POSTing both user ids, stores the
 * returned figure through LocalDataDao.updateCreditPoint, and then notifies a ResultCallback.
 * load() builds and queues the request, and the success listener hands the body to parse().
 * parse() keeps code and msg in fields. In this reply a code of "0" means success, and the score
 * arrives in msg.
 */
package com.obdera.chinaacc.assistant.app.request;

import android.os.Message;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.FormRequest;
import com.obdera.chinaacc.assistant.app.dao.LocalDataDao;
import com.obdera.chinaacc.assistant.search.callback.ResultCallback;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.lib.util.StringUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询个人金币数
 */
public class ScoreRequest {
	private String ssoUid;

	private String wwwUid;

	private ResultCallback callback;

	private String url;

	private String code;

	private String msg;



	public ScoreRequest(String ssoUid, String wwwUid,
			ResultCallback callback) {
		this.callback = callback;
		this.url = "http://forum.example/interfaces/setScore.php";
		this.wwwUid = wwwUid;
		this.ssoUid = ssoUid;
	}

	public void load() {
		FormRequest request = new FormRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Logger.info("GetScroeRequest", response);
				parse(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Failures are only logged; the callback is not called.
				Logger.info("GetScroeRequest", "error 查询个人金币失败");
			}
		});
		try {
			Map<String, String> mapRequest = request.getParams();
			// The timestamp is in whole seconds since the epoch, not milliseconds.
			long second = System.currentTimeMillis() / 1000;
			mapRequest.put("ssouid", ssoUid);
			mapRequest.put("wwwuid", wwwUid);
			mapRequest.put("showscore", "1");
			mapRequest.put("time", second + "");
			Logger.info("GetScroeRequest", StringUtils.buildUrl(url, mapRequest));
		} catch (AuthFailureError e) {
			e.printStackTrace();
		}
		BaseApplication.getInstance().getRequestQueue().add(request);
	}

	public void parse(String response) {
		if (!StringUtils.isEmpty(response)) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(response);

				if (jsonObject != null) {

					code = jsonObject.optString("code");
					msg = jsonObject.optString("msg");
					if ("0".equals(code)) {
						Message message = new Message();
						try {
							// A msg that is not an integer is stored as "0". For example, "abc"
							// becomes "0", while "120" is kept as the original string.
							Integer.parseInt(msg);
						} catch (NumberFormatException e) {
							e.printStackTrace();
							msg = "0";
						}
						LocalDataDao dao = new LocalDataDao();
						dao.updateCreditPoint(wwwUid, msg);
						message.what = 0;
						// The callback fires only for code "0" and carries what 0 with no obj; any
						// other code leaves it uncalled.
						if (callback != null) {
							callback.onResult(message);
						}
					} 
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
}
