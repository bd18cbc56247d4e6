/*
 * Sends the user's profile fields (sex, age, province and city ids) from UserPrefs to the member
 * API as a signed form POST. The constructor captures the context, the preference singleton, the
 * configuration properties and the shared Volley queue. update() reads the preferences only when
 * it runs, so the values sent are those current at that call. With no network connection nothing
 * is sent and a toast is shown instead.
 */
package com.obdera.chinaacc.assistant.app.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.FormRequest;
import com.obdera.chinaacc.assistant.app.settings.UserPrefs;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.AppConfig;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.EncryptUtil;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.NetworkUtils;
import com.obdera.lib.util.StringUtils;
import com.obdera.lib.util.AppUtils;
import com.obdera.lib.widget.ToastUtil;

import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/*
个人信息更新
后台修改
 */
public class UserInfoUpdater {
	private Context context;
	private UserPrefs userInfo;
	private Properties config;
	private RequestQueue requestQueue;

	public UserInfoUpdater(Context context) {
		this.context = context;
		userInfo=UserPrefs.getInstance();
		config = AppConfig.getInstance().getProperties();
		requestQueue = BaseApplication.getInstance().getRequestQueue();
	}

	public void update() {
		boolean result = NetworkUtils.isConnected(context);
		if (result) {
			// One time string is read here and used in both the pkey input and the "time" param.
			String time = DateUtils.now();
			String key = config.getProperty("personal_key");
			String platformsource = config.getProperty("platformsource");
			// The pkey input joins uid, platform source, version name, time and the configured key
			// in that order. The uid, platformSource, version and time params below carry the same
			// values.
			String pkey = EncryptUtil.encrypt(userInfo.getUid()
					+ platformsource
					+ AppUtils.getVersionName(context) + time
					+ key);
			String url = config.getProperty("memberapi")
					+ "/mobile/bookteaching/updateUserInfo.shtm";
			// No error listener is passed, so a failed request gives no callback here.
			FormRequest siteCourseReq = new FormRequest(Method.POST, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String result) {
							try {
								JSONObject obj = new JSONObject(result);
								String code = obj.optString("code");
								if (!code.equals("0")) {
									Logger.info("url","修改个人信息成功");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, null);

			try {
				Map<String, String> params = siteCourseReq.getParams();
				params.put("pkey", pkey);
				params.put("uid", userInfo.getUid());

				// Only the exact strings "男" and "女" are passed through; any other stored value is
				// sent as an empty sex field.
				if(userInfo.getSex().equals("男")){
					params.put("sex", "男");
				}else if(userInfo.getSex().equals("女")){
					params.put("sex", "女");
				}else{
					params.put("sex", "");
				}

				params.put("age", userInfo.getAge());
				params.put("provinceID", userInfo.getProvinceId());
				params.put("areaID", userInfo.getCityId());
				params.put("platformSource", platformsource);
				params.put("version", AppUtils.getVersionName(context));
				params.put("time", time);

				String s = StringUtils.buildUrl(url, params);
				Logger.debug("url", s);

			} catch (AuthFailureError e) {
				e.printStackTrace();
			}
			// This sits outside the try, so the request is queued even when getParams throws, and
			// then none of these params were put.
			requestQueue.add(siteCourseReq);
		} else {
			ToastUtil.show(context, "网络连接失败，请联网重试!");
		}
	}
}
