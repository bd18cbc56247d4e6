/*
 * Registers the current user's IM account with the member API, then logs that user into the
 * Easemob chat server. registerIm sends a signed request built from UserPrefs and AppConfig
 * values, and its response decides whether loginIm runs. loginIm derives the password locally,
 * loads the conversations and sets the nickname.
 */
package com.obdera.chinaacc.assistant.huanxin;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.assistant.app.request.CodeMapRequest;
import com.obdera.chinaacc.assistant.app.settings.UserPrefs;
import com.obdera.chinaacc.assistant.app.ui.ModelApplication;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.AppConfig;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.EncryptUtil;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.StringUtils;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.util.EMLog;

import java.util.Map;

/**
 * 登陆服务
 */
public class HuanxinInit {

	private String tag = "HXLoginService";
	/**
	 * Preferences singleton that both steps read for the user name and uid.
	 */
	private UserPrefs account;

	public HuanxinInit() {
		this.account = UserPrefs.getInstance();

	}


	/**
	 * 添加环信IM账号
	 */
	public void registerIm() {
		String url = AppConfig.getInstance().getProperties().getProperty("memberapi")
				+ "/mobile/bookteaching/im/imRegist.shtm";
		CodeMapRequest request = new CodeMapRequest(url,
				new Response.Listener<Map<String, Object>>() {
					@Override
					public void onResponse(Map<String, Object> response) {
						String code = (String) response.get("code");
						// Login follows any code other than "0", including a missing code. A
						// response with code "0" stops here, and network errors are only printed.
						if(!"0".equals(code)){
							loginIm();
						}

					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
					}

				});
		Map<String, String> map = null;
		try {
			String userName = account.getUserName();
			String uid = account.getUid();
			String rototime = DateUtils.getCurrentTime();
			// The signature input joins "1" (the same value sent as platformSource), the timestamp
			// that is also sent as time, the user name, the uid and the configured key, in that
			// order.
			String rawkey = "1" + rototime + userName + uid
					+ AppConfig.getInstance().getProperties().getProperty("personal_key");
			String pkey = EncryptUtil.encrypt(rawkey);
			// Parameters go into the map returned by request.getParams(), after the request is
			// built and before it is queued. If getParams throws, map stays null and the request
			// is still queued.
			map = request.getParams();
			map.put("companyID", "");
			map.put("platformSource", "1");
			map.put("userName", userName);
			map.put("userID", uid);
			map.put("time", rototime);
			map.put("pkey", pkey);
		} catch (AuthFailureError e) {
			e.printStackTrace();
		}
		// 打印请求地址
		Logger.info("registerIm", StringUtils.buildUrl(url, map));
		BaseApplication.getInstance().getRequestQueue().add(request);
	}



	/**
	 * 登录环信Im服务器
	 */
	private void loginIm(){
		String currentUsername = account.getUserName();
		// The user name is kept in ModelApplication.appName, which onSuccess later trims and sends
		// as the nickname.
		ModelApplication.appName = currentUsername;
		String personalkey=AppConfig.getInstance().getProperties().getProperty("im_personal_key");
		// The password is characters 8 through 23 of the encrypted user name plus key, 16 in all,
		// so the encrypted text must be at least 24 characters long.
		String myPass = EncryptUtil.encrypt(currentUsername+ personalkey).substring(8, 24);
		EMChatManager.getInstance().login(currentUsername, myPass,
				new EMCallBack() {
					@Override
					public void onSuccess() {
						// 加载所有会话到内存
						Logger.debug(tag,"环信登陆成功！！");
						// A failure to load conversations is printed and swallowed, so the
						// nickname update still runs.
						try {
							EMChatManager.getInstance().loadAllConversations();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// 更新当前用户的nickname
						boolean updatenick = EMChatManager.getInstance()
								.updateCurrentUserNick(
										ModelApplication.appName
										.trim());
						if (!updatenick) {
							EMLog.e("LoginActivity", "update current user nick fail");
						}
					}
					@Override
					public void onProgress(int progress,String status) {}
					@Override
					public void onError(int code, final String message) {
						Logger.debug(tag,"code : "+code+"  message : "+message);
					}
				});
	}
}
