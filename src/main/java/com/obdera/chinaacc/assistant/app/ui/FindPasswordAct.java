/*
 * Implements a password-recovery screen: the user enters an account code and an 11-character phone
 * number, requests an SMS code, then enters the code and a new password twice to submit a reset.
 * Button clicks in onClick validate the input and start VerifyCodeSender or PasswordModifier. Each
 * of them reports back through a callback. The SMS callback stores the token that the reset
 * request later sends. A Timer on a background thread drives a 60-second countdown on the get-code
 * button, and the main-thread Handler updates the button and stops the timer.
 */
package com.obdera.chinaacc.assistant.app.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.app.request.PasswordModifier;
import com.obdera.chinaacc.assistant.app.request.VerifyCodeSender;
import com.obdera.chinaacc.assistant.app.settings.UserPrefs;
import com.obdera.chinaacc.assistant.app.ui.base.AppBaseActivity;
import com.obdera.chinaacc.assistant.app.util.ToastUtil;
import com.obdera.chinaacc.assistant.app.util.ViewUtils;
import com.obdera.lib.util.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

/** 找回密码 */
public class FindPasswordAct extends AppBaseActivity implements View.OnClickListener, VerifyCodeSender.VerifyCodeCallback {

	private TextView titleView;

	private ImageView backButton;

	private EditText usernameEdit;

	private EditText phoneEdit;

	private EditText codeEdit;

	private EditText newPwdEdit;

	private EditText renewPwdEdit;

	private Button getCodeButton;

	private Button overButton;

	private Timer timer;

	private TimerTask timerTask;
	
	private VerifyCodeSender smsSender;
	
	/**
	 * Filled by the SMS callback on success and passed to PasswordModifier on submit, so a code
	 * must be requested before a reset can carry it.
	 */
	private String token;
	
	private PasswordModifier resetTask;
	
	private UserPrefs accountManager;

	/**
	 * Seconds left before the get-code button is enabled again. The timer thread decrements it and
	 * the handler reads it, and a failed SMS request forces it to 0.
	 */
	private int countdown = 60;

	// 获取后的验证码
	private String verifyCode = "";
	
	private ImageView showPwdButton;
	
	private ImageView showRepeatPwdButton;
	
	private boolean newPwdVisible = false;
	
	private boolean renewPwdVisible = false;
	
	/**
	 * Kept in a field because the reset callback reads it when the server answers, so it holds the
	 * value from the most recent click.
	 */
	private String newPassword;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Dereferences titleView and backButton, so it depends on initView having bound them
		// during super.onCreate.
		setupHeader();
	}
	
	/**设置头部*/
	private void setupHeader() {
		titleView.setText("找回密码");
		backButton.setVisibility(View.VISIBLE);
		accountManager = UserPrefs.getInstance();
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.act_find_psw);
	}

	@Override
	protected void initView() {
		titleView = (TextView) findViewById(R.id.tv_head_title);
		backButton = (ImageView) findViewById(R.id.iv_head_left);
		ViewUtils.expandTouchArea(backButton, 10, 10, 10, 10);
		
		usernameEdit = (EditText) findViewById(R.id.et_username);
		phoneEdit = (EditText) findViewById(R.id.et_phone);
		codeEdit = (EditText) findViewById(R.id.et_code);
		newPwdEdit = (EditText) findViewById(R.id.et_new_password);
		renewPwdEdit = (EditText) findViewById(R.id.et_renew_password);
		getCodeButton = (Button) findViewById(R.id.btn_get_code);
		overButton = (Button) findViewById(R.id.btn_over);
		showPwdButton = (ImageView) findViewById(R.id.iv_show_pwd);
		showRepeatPwdButton = (ImageView) findViewById(R.id.iv_show_pwd1);
	}

	@Override
	protected void initListener() {
		backButton.setOnClickListener(this);
		getCodeButton.setOnClickListener(this);
		overButton.setOnClickListener(this);
		showPwdButton.setOnClickListener(this);
		showRepeatPwdButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every field is read and trimmed on each click, whichever button was pressed, so the
		// toggles below also see current lengths.
		String account = usernameEdit.getText().toString().trim();
		String mobile = phoneEdit.getText().toString().trim();
		String msgCode = codeEdit.getText().toString().trim();
		String reNewPwd = renewPwdEdit.getText().toString().trim();
		newPassword = newPwdEdit.getText().toString().trim();
		
		switch (v.getId()) {
		// 获取验证码
		case R.id.btn_get_code:
			if (ViewUtils.isFastDoubleClick()) {
				break;
			}
			if (TextUtils.isEmpty(account)) {
				com.obdera.lib.widget.ToastUtil.show(context,"学员代码不能为空");
				break;
			}
			
			if (TextUtils.isEmpty(mobile)) {
				com.obdera.lib.widget.ToastUtil.show(context,"手机号不能为空");
				break;
			}
			
			// Only the length is checked, so any 11 characters pass, digits or not.
			if (mobile.length()!=11) {
				com.obdera.lib.widget.ToastUtil.show(context,"手机号格式不正确");
				break;
			}
			
			// Disabled before sending so that repeated taps cannot start a second request or
			// timer; only the handler's countdown-end branch enables it again.
			getCodeButton.setClickable(false);
			// 获取验证码，并进行倒计时
			smsSender = new VerifyCodeSender(context, this,mobile,account);
			smsSender.sendVerifyCode();
			startCountdown();
			break;
		case R.id.iv_show_pwd:
			if (newPwdVisible) {
				newPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
				// Re-placing the cursor at the end is needed because changing the transformation
				// method moves the selection.
				newPwdEdit.setSelection(newPassword.length());
				showPwdButton.setImageResource(R.drawable.ic_showpwd);
				newPwdVisible = false;
			} else {
				newPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				showPwdButton.setImageResource(R.drawable.ic_hidepwd);
				newPwdEdit.setSelection(newPassword.length());
				newPwdVisible = true;
			}
			break;
		case R.id.iv_show_pwd1:
			if (renewPwdVisible) {
				renewPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
				renewPwdEdit.setSelection(reNewPwd.length());
				showRepeatPwdButton.setImageResource(R.drawable.ic_showpwd);
				renewPwdVisible = false;
			} else {
				renewPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				showRepeatPwdButton.setImageResource(R.drawable.ic_hidepwd);
				renewPwdEdit.setSelection(reNewPwd.length());
				renewPwdVisible = true;
			}
			break;
		// 完成
		case R.id.btn_over:
			if (TextUtils.isEmpty(account)) {
				ToastUtil.showIconToast(context,R.drawable.alert_icon_warn,"请输入账号");
				break;
			}else if (TextUtils.isEmpty(mobile)) {
				ToastUtil.showIconToast(context,R.drawable.alert_icon_warn,"请输入手机号");
				break;
			}else if (mobile.length() != 11) {
				ToastUtil.showIconToast(context,R.drawable.alert_icon_warn,"手机格式有误");
				break;
			}else if (TextUtils.isEmpty(msgCode)) {
				com.obdera.lib.widget.ToastUtil.show(context,"请输入验证码");
				break;
			}else if (TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(reNewPwd)) {
				ToastUtil.showIconToast(context,R.drawable.alert_icon_warn,"请输入密码");
				break;
			}else if (newPassword.length()<6 || reNewPwd.length()<6) {
				com.obdera.lib.widget.ToastUtil.show(context,"密码6~15位只能包含（字符、数字）");
				break;
			}else if (!StringUtils.isValidPassword(newPassword) || !StringUtils.isValidPassword(reNewPwd)) {
				com.obdera.lib.widget.ToastUtil.show(context,"密码6~15位只能包含（字符、数字）");
				break;
			}else if (!newPassword.equals(reNewPwd)) {
				ToastUtil.showIconToast(context,R.drawable.alert_icon_warn,"两次密码不一致");
				break;
			}else {
				resetTask = new PasswordModifier(context,new PasswordModifier.PasswordCallback() {
					@Override
					public void onResult(String error_code, String msg) {
						// "1" means success: the new password is saved to UserPrefs and the screen
						// closes. Any other code only shows the server message when there is one.
						if (error_code.equals("1")) {
							com.obdera.lib.widget.ToastUtil.show(context,"密码修改成功");
							accountManager.setPassword(newPassword);
							finish();
						} else if (msg != null) {// 服务器核对验证码
							com.obdera.lib.widget.ToastUtil.show(context,msg);
						}
					}
				},newPassword,msgCode,token);
				resetTask.submit();
			}
			break;
		// 返回
		case R.id.iv_head_left:
			InputMethodManager imm = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
			// The keyboard is hidden before finish so it does not stay open over the previous
			// screen.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			finish();
			break;
		}
	}
	
	/**
	 * Created on the main thread as a field, so handleMessage runs there and can touch the button
	 * that the timer thread cannot.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// 倒计时结束
				if (countdown <= 0) {
					// 设置获取验证码按钮功能
					getCodeButton.setClickable(true);
					// Example: a failed SMS request sets countdown to 0 and posts message 1. This
					// branch then enables the button, cancels the timer and restores the label,
					// and the return skips the "(0)" text.
					stopCountdown();
					getCodeButton.setText("获取验证码");
					return;
				}
				// 设置按钮文案为 (XX) 请稍候
				getCodeButton.setText("(" + countdown + ") 请稍候");
				break;

			default:
				break;
			}
		};
	};

	/** 计时器，倒计时 */
	private void startCountdown() {
		// Reset to 60 on each start, so a new request always counts down from a full minute.
		countdown = 60;
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				// 发送消息更新UI
				handler.sendEmptyMessage(1);
				// The message is posted before the decrement, so the handler may read the value
				// before or after it changes.
				countdown--;
			}
		};
		// The first tick comes after one second and then one every second, until stopCountdown
		// cancels the timer.
		timer.schedule(timerTask, 1000, 1000);

	}

	private void stopCountdown() {
		if (timer != null) {
			timer.purge();
			timer.cancel();
		}
		// Nulling the timer makes a second stopCountdown call a no-op.
		timer = null;
	}

	@Override
	public void onResult(String error_code, String code, String token) {
		// "1" stores the code and token. "2" is too-frequent sending and "3" is an unknown account
		// code, and any other value is shown as a bad phone number.
		if (error_code.equals("1")) {
			verifyCode = code;
			this.token = token;
		} else {
			if (error_code.equals("2")) {
				com.obdera.lib.widget.ToastUtil.show(context,"您发送的短信过于频繁，请稍后再试");
			}else if (error_code.equals("3")) {
				com.obdera.lib.widget.ToastUtil.show(context,"学员代码不存在");
			}else{
				com.obdera.lib.widget.ToastUtil.show(context,"手机号有误");
			}
			// Forcing the countdown to zero and posting at once ends the wait immediately, so the
			// user can retry without the full minute.
			countdown = 0;
			handler.sendEmptyMessage(1);
		}
	}

}
