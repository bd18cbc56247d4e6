/*
 * Runs a two-step sign-up screen: step one checks a phone number and a verification code, and step
 * two collects the account name and password. A verification-code tap validates the phone and asks
 * BindUserChecker about it, and smsCallback stores the code returned when the phone may be used. A
 * 60-second countdown, driven by a Timer and shown through countdownHandler, keeps the button
 * disabled meanwhile. "Next" compares the typed code with the stored one locally before showing
 * step two. Register sends a RegisterRequest through the application's Volley queue; on success
 * responseListener fills PageExtra, UserPrefs and the local database, then onRegisterSuccess opens
 * the page passed in by the caller, or MainAct. Both the header back icon and the hardware back
 * key return from step two to step one before closing.
 */
package com.obdera.chinaacc.assistant.app.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.app.dao.LocalDataDao;
import com.obdera.chinaacc.assistant.app.entity.PageExtra;
import com.obdera.chinaacc.assistant.app.entity.User;
import com.obdera.chinaacc.assistant.app.request.BindUserChecker;
import com.obdera.chinaacc.assistant.app.settings.UserPrefs;
import com.obdera.chinaacc.assistant.app.ui.base.AppBaseActivity;
import com.obdera.chinaacc.assistant.app.util.ToastUtil;
import com.obdera.chinaacc.assistant.app.util.ViewUtils;
import com.obdera.chinaacc.assistant.huanxin.HuanxinInit;
import com.obdera.chinaacc.assistant.jpush.status.JPushStatus;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.analysis.UserRegister;
import com.obdera.frame.app.RegisterRequest;
import com.obdera.frame.log.Logger;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.NetworkUtils;
import com.obdera.lib.util.StringUtils;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 注册
 */
public class RegisterAct extends AppBaseActivity implements View.OnClickListener {
	private TextView titleView;
	private ImageView backView;
	/** 第一步 **/
	private LinearLayout stepOneLayout;
	/** 手机号码 **/
	private EditText phoneInput;
	/** 验证码 **/
	private EditText codeInput;
	/** 获取验证码按钮 **/
	private Button getCodeButton;
	/** 下一步按钮 **/
	private Button nextButton;
	/** 第二步 **/
	private LinearLayout stepTwoLayout;
	/** 帐号 **/
	private EditText accountInput;
	/** 密码 **/
	private EditText passwordInput;
	/** 重复密码 **/
	private EditText repeatPasswordInput;
	/** 注册按钮 **/
	private Button registerButton;
	/** 手机号码 **/
	private String phone;
	/** 验证码 **/
	private String verifyCode;
	private String account;
	private String password;
	private BindUserChecker bindUserChecker;
	/**
	 * Seconds left before the code button is re-enabled; startCountdown resets it, the timer
	 * thread decrements it, and countdownHandler reads it on the main thread.
	 */
	private int countdownSeconds = 60;
	private Timer countdownTimer;
	private TimerTask countdownTask;
	private UserPrefs userSession;
	//********** 数据库 ********//
	private LocalDataDao userDao;
	/** 下个界面的类名，由调用该界面的页面传递 */
	private Class nextClass;
	/** 下个界面需要的参数，由调用该界面的页面传递 */
	private Bundle nextExtras;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initHeader();
	}

	@Override
	protected void initData() {
		super.initData();
		//数据库
		userDao = new LocalDataDao();
		// The caller may put a Class under "classStr"; when it is absent nextClass is null and
		// onRegisterSuccess falls back to MainAct.
		nextClass = (Class) getIntent().getSerializableExtra(
				"classStr");
		// All of the caller's extras, including "classStr" itself, are kept and forwarded to the
		// next page.
		nextExtras = getIntent().getExtras();
	}

	/**
	 * 初始化头部
	 */
	private void initHeader() {
		titleView.setText("注册账号");
		backView.setVisibility(View.VISIBLE);
		// userSession must be set here because responseListener writes the new account into it
		// after a successful registration.
		userSession = UserPrefs.getInstance();
	}

	@Override
	protected void setLayout() {
		setContentView(R.layout.act_register);
	}

	@Override
	protected void findViews() {
		titleView = (TextView) findViewById(R.id.tv_head_title);
		backView = (ImageView) findViewById(R.id.iv_head_left);
		ViewUtils.expandTouchArea(backView, 10, 10, 10, 10);
		stepOneLayout = (LinearLayout) findViewById(R.id.ll_step1);
		phoneInput = (EditText) findViewById(R.id.et_phone);
		codeInput = (EditText) findViewById(R.id.et_code);
		getCodeButton = (Button) findViewById(R.id.btn_get_code);
		nextButton = (Button) findViewById(R.id.btn_next);
		stepTwoLayout = (LinearLayout) findViewById(R.id.ll_step2);
		accountInput = (EditText) findViewById(R.id.et_user_account);// 用户帐号
		passwordInput = (EditText) findViewById(R.id.et_password);// 注册密码
		repeatPasswordInput = (EditText) findViewById(R.id.et_password_repeat);// 确认密码
		registerButton = (Button) findViewById(R.id.btn_register);
	}

	@Override
	protected void setListeners() {
		backView.setOnClickListener(this);
		getCodeButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		// An 11-character cap matches the fixed 11-digit phone pattern in isValidPhone, and the
		// 20-character account cap matches the limit checked in register.
		phoneInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				11) });// 限制长度11个字符
		accountInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				20) });// 限制长度20个字符
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_head_left:
			// 隐藏键盘
			InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			manager.toggleSoftInput(0,
					InputMethodManager.HIDE_NOT_ALWAYS);
			handleBack();
			break;
		case R.id.btn_get_code:// 获取验证码按钮
			// The fast-double-click guard keeps a quick second tap from sending another check
			// request and starting a second timer.
			if (!ViewUtils.isFastDoubleClick()) {
				requestVerifyCode();
			}
			break;
		case R.id.btn_next:// 下一步按钮
			checkVerifyCode();
			break;
		case R.id.btn_register:// 注册按钮
			register();
			break;
		default:
			break;
		}
	}

	// 重新获取验证码
	private void startCountdown() {
		// The first tick fires after 1000 ms and then one fires every second, so the button comes
		// back roughly 60 seconds after the tap.
		countdownSeconds = 60;
		countdownTimer = new Timer();
		countdownTask = new TimerTask() {
			@Override
			public void run() {
				// The TimerTask runs on the Timer's own thread, so it posts a message for the
				// handler to update the button on the main thread.
				countdownHandler.sendEmptyMessage(1);
				countdownSeconds--;
			}
		};
		countdownTimer.schedule(countdownTask, 1000, 1000);
	}

	private void stopCountdown() {
		if (countdownTimer != null) {
			// cancel stops any further ticks; nulling the field makes a second stopCountdown call
			// a no-op.
			countdownTimer.purge();
			countdownTimer.cancel();
		}
		countdownTimer = null;
	}

	/**
	 * 请求获取验证码
	 */
	private void requestVerifyCode() {
		phone = phoneInput.getText().toString();
		if (StringUtils.isEmpty(phone)) {
			ToastUtil.showIconToast(context, R.drawable.alert_icon_warn, "请输入手机号");
		} else if (!isValidPhone(phone)) {
			ToastUtil.showIconToast(context, R.drawable.alert_icon_warn, "填写手机号有误");
		} else if (!NetworkUtils.isConnected(context)) {
			com.obdera.lib.widget.ToastUtil.show(context, "网络连接失败，请联网重试!");
		} else {
			// One checker is reused across taps, with only its phone updated; its result arrives
			// through smsCallback.
			if (bindUserChecker == null) {
				bindUserChecker = new BindUserChecker(context, smsCallback,
						phone);
			} else {
				bindUserChecker.setPhone(phone);
			}
			bindUserChecker.checkBindUser();
			// The button stays disabled until the countdown reaches 0 or smsCallback reports that
			// the phone cannot be used.
			getCodeButton.setClickable(false);
			startCountdown();
		}
	}

	/**
	 * 检查验证码
	 */
	private void checkVerifyCode() {
		if (StringUtils.isEmpty(codeInput.getText().toString())) {
			ToastUtil.showIconToast(context, R.drawable.alert_icon_warn, "请输入验证码");
		} else if (!StringUtils.isEmpty(verifyCode)
				&& verifyCode.equals(codeInput.getText().toString().trim())) {
			// Stopping the timer here keeps it from updating the button while step one is hidden.
			stopCountdown();
			stepOneLayout.setVisibility(View.GONE);
			stepTwoLayout.setVisibility(View.VISIBLE);
		} else {
			ToastUtil.showIconToast(context, R.drawable.alert_icon_warn, "无效的验证码");
		}
	}

	private boolean isValidPhone(String phone) {
		// Accepts exactly 11 digits starting with 1 and then one of 3,4,5,7,8,9, e.g.
		// "13800000000" matches but "12800000000" and the 10-digit "1380000000" do not.
		String pattern = "^[1][345789][0-9]{9}$";
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(phone);
		return m.matches();
	}

	private void register() {
		account = accountInput.getText().toString().trim();
		if (StringUtils.isEmpty(account)) {
			ToastUtil.showIconToast(context, R.drawable.alert_icon_warn, "请输入账号");
		} else if ((!account.matches("[A-Za-z0-9_]+")) || account.length() > 20) {
			ToastUtil.showIconToast(context, R.drawable.alert_icon_warn,
					"账号为6~20位字符、数字、下划线");
		} else {
			// Unlike the account, the password is not trimmed; equality is checked before length,
			// so "abc12"/"abc12" reaches the length toast.
			password = passwordInput.getText().toString();
			String password_again = repeatPasswordInput.getText().toString();
			if (StringUtils.isEmpty(password) || StringUtils.isEmpty(password_again)) {
				ToastUtil.showIconToast(context, R.drawable.alert_icon_warn,
						"请输入密码");
			} else if (!password.equals(password_again)) {
				ToastUtil.showIconToast(context, R.drawable.alert_icon_warn,
						"输入密码不一致");
			} else if (password.length() < 6 || password_again.length() < 6) {
				com.obdera.lib.widget.ToastUtil.show(context, "密码6~15位只能包含（字符、数字）");
			} else if ((!StringUtils.isLetterOrDigit(password))) {
				com.obdera.lib.widget.ToastUtil.show(context, "密码6~15位只能包含（字符、数字）");
			} else if (!NetworkUtils.isConnected(context)) {
				com.obdera.lib.widget.ToastUtil.show(context, "网络连接失败，请联网重试!");
			} else {
				showLoadingMessage( "正在注册，请稍候...");
				// The phone sent here is the one stored by requestVerifyCode in step one; each
				// listener path dismisses the loading dialog this call showed.
				RegisterRequest request = new RegisterRequest(context, account, password,
						"", phone, errorListener,
						responseListener);
				BaseApplication.getInstance().getRequestQueue().add(request);
			}
		}
	}

	/**
	 * From step two it only swaps the layouts back, keeping what the user typed; from step one it
	 * closes the screen.
	 */
	private void handleBack() {
		if (stepTwoLayout.getVisibility() == View.VISIBLE) {
			stepTwoLayout.setVisibility(View.GONE);
			stepOneLayout.setVisibility(View.VISIBLE);
		} else {
			finish();
		}
	}

	/** 拦截用户的物理按键 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// 点击后退键
		case KeyEvent.KEYCODE_BACK:
			// Returning true consumes the back key so the activity stays open and step one is
			// shown again.
			if (stepTwoLayout.getVisibility() == View.VISIBLE) {
				stepTwoLayout.setVisibility(View.GONE);
				stepOneLayout.setVisibility(View.VISIBLE);
				return true;
			}
			finish();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/********************** 内部类 ***************************/

	private Handler countdownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// At 0 the button is re-enabled, the timer stopped and the label reset; otherwise
				// the label shows the remaining seconds.
				if (0 == countdownSeconds) {
					getCodeButton.setClickable(true);
					stopCountdown();
					getCodeButton.setText("获取验证码");
				} else {
					getCodeButton.setText("(" + countdownSeconds + ") 请稍候");
				}
			}
		}
	};

	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			Logger.error(logTag, error.toString());
			dismissLoadingDialog();
			Toast.makeText(context, "连接服务器异常,请稍后重试!",
					Toast.LENGTH_SHORT).show();
		}
	};

	private Response.Listener<ContentValues> responseListener = new Response.Listener<ContentValues>() {
		@Override
		public void onResponse(final ContentValues response) {
			if (response != null) {
				String code = (String) response.get("code");
				// Code "0" is success, "-2" means the account already exists, and "-1", any other
				// code or a null response all show the generic failure toast.
				if ("0".equals(code)) {//注册成功
					new UserRegister(context).registerUser((String) response
									.get("uid"), account);
					PageExtra.setUserName(account);
					PageExtra.setUid((String) response
							.get("uid"));
					PageExtra.setSid((String) response
							.get("sid"));
					PageExtra.setLoggedIn(true);
					// The new uid is kept both in PageExtra and in UserPrefs.
					UserPrefs.getInstance().setUid(PageExtra.getUid());
					// 注册成功
					JPushStatus.sendLoginBroadcast(context, true);
					// The local record stores the uid as avatarUrl and the account name as qq,
					// exactly as set below.
					User user = new User();
					user.setUserName(account);
					userSession.setAccount(account);
					userSession.setNickName("");
					userSession.setRealName("");
					userSession.setEmail("");
					userSession.setAddress("");
					userSession.setBirthday("");
					userSession.setHeadImageUrl("");
					// The profile fields are reset to empty and the password saved;
					// ModifyPassWordAct later compares the old password against this saved value.
					userSession.setPassword(password);
					user.setPassword(password);
					user.setPhone(phone);
					user.setRegisterTime(DateUtils.formatDate(new Date()));
					user.setAvatarUrl(PageExtra.getUid());
					user.setQq(PageExtra.getUserName());
					userDao.saveUser(user);
					new HuanxinInit().registerIm();
					onRegisterSuccess();
				} else if ("-2".equals(code)) {// 用户名已存在
					dismissLoadingDialog();
					ToastUtil.showIconToast(context, R.drawable.alert_icon_error,
							"账号已注册过");
				} else if ("-1".equals(code)) {
					dismissLoadingDialog();
					ToastUtil.showIconToast(context, R.drawable.alert_icon_error,
							"注册失败");
				} else {
					dismissLoadingDialog();
					ToastUtil.showIconToast(context, R.drawable.alert_icon_error,
							"注册失败");
				}
			} else {
				dismissLoadingDialog();
				ToastUtil.showIconToast(context, R.drawable.alert_icon_error, "注册失败");
			}
		}
	};

	private BindUserChecker.BindCheckCallback smsCallback = new BindUserChecker.BindCheckCallback() {
		@Override
		public void onResult(String code, String msg) {
			// Code 1 stores msg as the expected verification code; -2, 2 and 0 show msg and
			// restore the button; any other code does nothing and leaves the countdown running.
			switch (Integer.valueOf(code)) {
			case 1: // 用户可以注册
				verifyCode = msg;
				break;
			case -2:
			case 2:
			case 0: // 该手机号被占用
				ToastUtil.showIconToast(context, R.drawable.alert_icon_warn, msg);
				stopCountdown();
				getCodeButton.setText("获取验证码");
				getCodeButton.setClickable(true);
				break;
			}
		}
	};

	/**
	 * 注册成功后操作
	 */
	private void onRegisterSuccess() {
		Toast.makeText(context, "注册成功", Toast.LENGTH_SHORT).show();
		// Opens the page the caller named in "classStr", carrying along all of the caller's
		// extras.
		if (nextClass != null) { // 跳转到指定的页面
			Intent intent = new Intent(context, nextClass);
			if (nextExtras != null) {
				intent.putExtras(nextExtras);
			}
			startActivity(intent);
		} else { // 跳到首页
			Intent intent = new Intent(RegisterAct.this, MainAct.class);
			// Without a target page it opens MainAct with fixed "select" and "again" extras.
			intent.putExtra("select", "1");
			intent.putExtra("again", "0");
			startActivity(intent);
		}
		dismissLoadingDialog();
		// 延迟关闭界面
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 1000);
	}
}
