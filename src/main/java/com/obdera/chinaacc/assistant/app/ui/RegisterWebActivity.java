/*
 * Shows a registration web page in a WebView, builds the signed URL it opens, and takes the page's
 * result through a JavaScript bridge. getUrl builds the URL from device values and an encrypted
 * key. When the page calls registerFinished with JSON whose code is "0", the handler decrypts the
 * credentials, sends a sign-in request, and stores session, preference and local user data.
 * onRegisterSuccess then opens either the activity the caller asked for or the main screen, and
 * closes this one a second later. initView reads targetClass and targetExtras, so it must run
 * before the bridge callback can route correctly.
 */
package com.obdera.chinaacc.assistant.app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.app.dao.LocalDataDao;
import com.obdera.chinaacc.assistant.app.request.RawStringRequest;
import com.obdera.chinaacc.assistant.app.entity.PageExtra;
import com.obdera.chinaacc.assistant.app.entity.User;
import com.obdera.chinaacc.assistant.app.util.AppConfig;
import com.obdera.chinaacc.assistant.app.util.LoadingDialog;
import com.obdera.chinaacc.assistant.app.settings.UserPrefs;
import com.obdera.chinaacc.assistant.jpush.status.JPushStatus;
import com.obdera.chinaacc.assistant.huanxin.HuanxinInit;
import com.obdera.session.SessionUtil;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.activity.BaseWebActivity;
import com.obdera.frame.analysis.UserRegister;
import com.obdera.frame.crypto.DesUtil;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.EncryptUtil;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.DeviceUtils;
import com.obdera.lib.util.NetworkUtils;
import com.obdera.lib.util.StringUtils;
import com.obdera.lib.widget.ToastUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterWebActivity extends BaseWebActivity {

	/**
	 * Stays empty until getUrl calls buildRegisterUrl.
	 */
	String registerUrl = "";
	private String userName;
	private String password;
	private UserPrefs userStore;
	private LoadingDialog loadingDialog;
	private TextView backButton;
	private LocalDataDao userManager;
	/**
	 * Activity to open after success, read from the "classStr" extra; null sends the user to
	 * MainAct instead.
	 */
	private Class targetClass;
	/**
	 * All incoming extras, passed unchanged to targetClass, including "classStr" itself.
	 */
	private Bundle targetExtras;

	@SuppressLint("JavascriptInterface")
	@Override
	public void initView() {
		setTitleText("注册");
		userStore = UserPrefs.getInstance();
		// 注册html与java交互接口
		RegisterJsInterface myJavascriptInterface = new RegisterJsInterface();
		// The page script calls the bridge through this global name, e.g.
		// JavaScriptInterface.registerFinished(json), so renaming it breaks that call.
		webView.addJavascriptInterface(myJavascriptInterface,
				"JavaScriptInterface");
		userManager = new LocalDataDao();
		targetClass = (Class) getIntent().getSerializableExtra("classStr");
		targetExtras = getIntent().getExtras();
		backButton = (TextView) findViewById(R.id.web_bar_left);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 获得当前得到焦点的View，一般情况下就是EditText，先隐藏软键盘
				if (getCurrentFocus() != null)
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(getCurrentFocus()
									.getWindowToken(), 0);
				finish();
			}
		});
	}

	@Override
	public String getUrl() {
		// Rebuilt on each call, so current device values are used.
		buildRegisterUrl();
		return registerUrl;
	}

	@Override
	public void loadUrl(WebView webView, String url) {
		setTitleText("正保教材助手用户使用协议");
		webView.loadUrl(url);
	}

	@Override
	protected void loadData() {
		setTitleText("注册");
	}

	/**
	 * 构建注册页面url
	 */
	private void buildRegisterUrl() {
		String memberKey =   "YOUR_MEMBER_KEY";
		String level = DeviceUtils.getLevel(context);
		String appKey = DeviceUtils.getAppKey(context);
		String mid = DeviceUtils.getMid(context);
		// The pkey is the encryption of "11android" + mid + memberKey + level + appKey +
		// personal_key; changing any part or the order changes pkey.
		String md5Key = "11android" + mid + memberKey + level + appKey;
		String key = EncryptUtil.encrypt(md5Key + properties.getProperty("personal_key"));
		Map<String, String> params = new HashMap<String, String>();
		params.put("pkey", key);
		params.put("memberlevel", "android");
		// Carries the same value that was hashed into pkey above.
		params.put("memberkey",   "YOUR_MEMBER_KEY");
		params.put("level", level);
		params.put("appKey", appKey);
		params.put("platformSource", "1");
		params.put("mobileFlag", "5");
		params.put("flag", "1");
		params.put("mid", mid);

		// The base URL is the courseapi property followed by the USER_REGISTER property.
		registerUrl = StringUtils.buildUrl(properties.getProperty("courseapi")
		+properties.getProperty("USER_REGISTER"), params);
	}

	public class RegisterJsInterface {


		/**
		 * html注册成功调用java方法
		 */
		@JavascriptInterface
		public void registerFinished(String content) {
			// 返回内容含有密码和手机号，不写入日志
			Logger.log("request", "registerFinished");
			// An empty payload stores nothing and leaves the page open.
			if(StringUtils.isEmpty(content)){
				
				ToastUtil.showToast(context, "自动登录失败，没有返回值类型！");
				return;
			}else{
				try {
					JSONObject jsonObject = new JSONObject(content);
					String code = jsonObject.optString("code");
					// Only "0" means success; optString returns "" for a missing code, so that
					// case goes to the failure toast.
					if (code.equals("0")) {
						userName = jsonObject.optString("userName");
						// The pwd and mobile values arrive encrypted and are decrypted with
						// DesUtil.
						password = DesUtil
								.decrypt(jsonObject.optString("pwd"));
						String ssoUid = jsonObject.optString("ssouid");
						String sid = jsonObject.optString("sid");
						String mobile = DesUtil.decrypt(jsonObject
								.optString("mobile"));

						// The sign-in request is asynchronous; the steps below do not wait for it.
						autoLogin(sid);
						SessionUtil.saveSession(ssoUid,
								mobile, userName);
						new UserRegister(context).registerUser(ssoUid,
								userName);

						PageExtra.setUserName(userName);
						PageExtra.setUid(ssoUid);
						PageExtra.setSid(sid);
						PageExtra.setLoggedIn(true);
						// Copies the uid just set on PageExtra.
						UserPrefs.getInstance().setUid(
								PageExtra.getUid());
						// jpush登录广播
						JPushStatus.sendLoginBroadcast(context, true);
						// 保持用户数据到本地
						User user = new User();
						// This record's fields hold values other than their names suggest (city
						// gets the mobile, school the save time, avatarUrl the uid, mobile the
						// sid), so any reader must use the same mapping.
						user.setQq(userName);
						userStore.setUserName(userName);// 用户名
						// Profile fields are reset to empty strings for the new account.
						userStore.setAge("");
						userStore.setSex("");
						userStore.setCityId("");
						userStore.setProvinceId("");
						userStore.setProvinceName("");
						userStore.setCityName("");
						userStore.setPassword(password);// 密码
						user.setRealName(password);
						user.setCity(mobile);
						user.setSchool(DateUtils.format(new Date()));
						user.setAvatarUrl(PageExtra.getUid());
						user.setMobile(PageExtra.getSid());
						userManager.saveUser(user);

						new HuanxinInit().registerIm();

						onRegisterSuccess();
					} else {
						Toast.makeText(context, "注册失败",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// Malformed JSON only prints a stack trace; the user sees no message.
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * 注册成功后要处理的事件
	 */
	private void onRegisterSuccess() {
		Toast.makeText(context, "注册成功",
				Toast.LENGTH_SHORT).show();
		// With a target, the original extras go to it; otherwise MainAct opens with select "1" and
		// again "0".
		if (targetClass != null) {
			Intent intent = new Intent(context, targetClass);
			if (targetExtras != null) {
				intent.putExtras(targetExtras);
			}
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, MainAct.class);
			intent.putExtra("select", "1");
			intent.putExtra("again", "0");
			startActivity(intent);
		}
		dismissLoading();
		// Finishing 1000 ms after starting the next activity keeps the success toast up briefly;
		// the Handler uses the calling thread's looper.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				finish();
			}
		}, 1000);
	}


	public void dismissLoading() {

		if (loadingDialog != null && loadingDialog.isShowing()) {

			loadingDialog.dismiss();
		}
	}
	
	@Override
	protected void beforeInit() {
		
		((BaseApplication) this.getApplication()).getActivityManager().addActivity(this);
	}


	/**
	 * 自动登陆
	 * @param sid
	 */
	private void autoLogin(String sid) {

		// Without a sid there is nothing to sign in with, so no request is sent.
		if (StringUtils.isEmpty(sid)) {
			return;
		}
		if (!NetworkUtils.isNetworkAvailable(context)) {
			dismissLoading();
			Toast.makeText(context, "检查您的网络连接",
					Toast.LENGTH_SHORT).show();
			return;
		}
		String time = DateUtils.format(new Date());
		// The signature covers sid + time + personal key, so a request signed with sid "abc" signs
		// "abc" followed by the time string and key.
		String pkey = EncryptUtil.sign(sid + time
				+ AppConfig.getPersonalKey());// 对sid、时间串签名
		Map<String, String> params = new HashMap<String, String>();
		params.put("time", time);
		params.put("pkey", pkey);
		params.put("sid", sid);
		String autoLoginUrl = StringUtils.buildUrl(AppConfig.getMemberApi()
				+ "/mobile/member/loginDisposApi.shtm", params);
		// 配置request
		RawStringRequest request = new RawStringRequest(autoLoginUrl,
				new Response.Listener<String>() {
					// The response and any error are ignored, so the sign-in outcome changes
					// nothing on this screen.
					@Override
					public void onResponse(String content) {
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						
					}
				});
		// Queued on the shared application request queue and sent in the background.
		BaseApplication.getInstance().getRequestQueue().add(request);
	}
}
