/*
 * Asks the member server for the latest version, sending the installed version name, and compares
 * the "version" it returns with the installed one. A newer version opens DownLoadDailog with the
 * download URL and description; otherwise a toast is shown unless the checker is silent. start
 * queues the request, onVersion handles the reply and isNewer compares the two versions. The
 * success listener receives the server's version whether or not it is newer. A failed request or
 * an unreadable reply goes to the error listener with a short message.
 */
package com.obdera.frame.update;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.FormRequest;
import com.obdera.chinaacc.assistant.app.util.AppConfig;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.jpush.update.DownLoadDailog;
import com.obdera.frame.listener.OnErrorListener;
import com.obdera.frame.listener.OnSuccessListener;
import com.obdera.lib.util.AppUtils;

import org.json.JSONObject;

/**
 * 检查新版本：有新版本时打开升级提示，已是最新时（非静默）提示
 */
public class UpdateChecker {

	private final Activity activity;
	/**
	 * When true, an up-to-date result shows nothing; the success listener is still called.
	 */
	private final boolean silent;
	private OnSuccessListener successListener;
	private OnErrorListener errorListener;

	public UpdateChecker(Activity activity, boolean silent) {
		this.activity = activity;
		this.silent = silent;
	}

	public void setOnSuccessListener(OnSuccessListener listener) {
		successListener = listener;
	}

	public void setOnErrorListener(OnErrorListener listener) {
		errorListener = listener;
	}

	public void start() {
		FormRequest request = new FormRequest(AppConfig.getMemberApi() + "/mobile/getVersion.shtm",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						onVersion(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (errorListener != null) {
							errorListener.onError("请求失败");
						}
					}
				});
		try {
			// getParams is declared to throw AuthFailureError; if it does, the method returns and
			// no request is queued or reported.
			request.getParams().put("platformSource", "1");
			request.getParams().put("version", AppUtils.getVersionName(activity));
		} catch (AuthFailureError e) {
			return;
		}
		BaseApplication.getInstance().getRequestQueue().add(request);
	}

	private void onVersion(String response) {
		try {
			JSONObject json = new JSONObject(response);
			String version = json.getString("version");
			// A reply that is not JSON, a missing "version" key, or a version segment that is not
			// a number (thrown inside isNewer) all end in the catch below.
			if (isNewer(version, AppUtils.getVersionName(activity))) {
				Intent intent = new Intent(activity, DownLoadDailog.class);
				intent.putExtra("NOTIFICATION_URI", json.optString("downloadUrl"));
				intent.putExtra("NOTIFICATION_MESSAGE", json.optString("description"));
				activity.startActivity(intent);
			} else if (!silent) {
				Toast.makeText(activity, "当前已是最新版本", Toast.LENGTH_SHORT).show();
			}
			if (successListener != null) {
				successListener.onSuccess(version);
			}
		} catch (Exception e) {
			if (errorListener != null) {
				errorListener.onError("版本信息有误");
			}
		}
	}

	/** 按点分的数字比较版本号 */
	static boolean isNewer(String latest, String current) {
		// Missing segments count as 0, so "2.0" against "2" is equal and gives false, while "1.10"
		// against "1.9" compares 10 with 9 and gives true. The first segment that differs decides.
		// A segment that is not a number throws NumberFormatException.
		String[] a = latest.split("\\."), b = current.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? Integer.parseInt(a[i].trim()) : 0;
			int y = i < b.length ? Integer.parseInt(b[i].trim()) : 0;
			if (x != y) {
				return x > y;
			}
		}
		return false;
	}
}
