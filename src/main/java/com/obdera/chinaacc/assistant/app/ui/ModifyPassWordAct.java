/*
 * Lets a signed-in user change their password from three input fields, with a show/hide toggle on
 * the old and new password fields. Tapping the header's right text runs checkInput, which checks
 * the fields against length and character rules and against the password saved in UserPrefs. Only
 * if every check passes does it build a ChangePasswordRequest carrying the new password, with this
 * activity as its callback. The server's answer comes back through onPasswordChanged, which closes
 * the screen on success. The two boolean flags remember each toggle's current state between taps.
 */
package com.obdera.chinaacc.assistant.app.ui;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.app.request.ChangePasswordRequest;
import com.obdera.chinaacc.assistant.app.settings.UserPrefs;
import com.obdera.chinaacc.assistant.app.ui.base.AppBaseActivity;
import com.obdera.chinaacc.assistant.app.util.ToastUtil;
import com.obdera.chinaacc.assistant.app.util.ViewUtils;
import com.obdera.lib.util.StringUtils;

/**
 * 修改密码界面
 */
public class ModifyPassWordAct extends AppBaseActivity implements ChangePasswordRequest.PasswordCallback {
	/** 后退 **/
	private ImageView iv_head_left;
	/** 修改 **/
	private TextView tv_head_right;
	/** 标题 **/
	private TextView tv_head_title;
	/** 旧密码 **/
	private EditText et_old_password;
	/** 新密码 **/
	private EditText et_new_password;
	/** 确认密码 **/
	private EditText et_renew_password;
	/**
	 * Trimmed copies of the three inputs, refilled by checkInput on every confirm tap; only
	 * new_password is handed on to the request.
	 */
	private String old_password;
	private String new_password;
	private String confirm_password;
	/**
	 * A new request is built for each confirm tap that passes validation, with this activity as
	 * its PasswordCallback.
	 */
	private ChangePasswordRequest changePwdTask;
	// 明文暗文按钮
	private ImageView ivShowPwdOld, ivShowPwdNew;
	/** 旧密码明文暗文 **/
	private boolean isSetPwdOldVisible = false;
	/** 新密码明文暗文 **/
	private boolean isSetPwdNewVisible = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initHead reads the header views, which are only assigned in findViews, so it must run
		// after findViews has set them.
		initHead();
	}

	protected void initHead() {
		tv_head_title.setText("修改密码");
		tv_head_right.setText("确定");
		tv_head_right.setTextColor(getResources().getColor(R.color.text_blue_press_color));
		iv_head_left.setVisibility(View.VISIBLE);
		tv_head_right.setVisibility(View.VISIBLE);
	}

	@Override
	protected void setLayout() {
		setContentView(R.layout.act_notify_psw);
	}

	@Override
	protected void findViews() {
		// header
		iv_head_left = (ImageView) findViewById(R.id.iv_head_left);
		ViewUtils.expandTouchArea(iv_head_left, 10, 10, 10, 10);
		tv_head_title = (TextView) findViewById(R.id.tv_head_title);
		tv_head_right = (TextView) findViewById(R.id.tv_head_right);
		// 修改密码
		et_old_password = (EditText) findViewById(R.id.et_old_password);
		et_new_password = (EditText) findViewById(R.id.et_new_password);
		et_renew_password = (EditText) findViewById(R.id.et_renew_password);
		ivShowPwdOld = (ImageView) findViewById(R.id.iv_show_pwd_old);
		ivShowPwdNew = (ImageView) findViewById(R.id.iv_show_pwd_new);
	}

	/**
	 * 控件点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_show_pwd_old:
			// 旧密码明文、暗文显示切换
			if (isSetPwdOldVisible) {
				// Switching back to masked text; setSelection puts the cursor at the end again
				// after the transformation changes, and the icon flips to show which action the
				// next tap will do.
				et_old_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
				et_old_password.setSelection(et_old_password.length());
				ivShowPwdOld.setImageResource(R.drawable.ic_showpwd);
				isSetPwdOldVisible = false;
			} else {
				// HideReturnsTransformationMethod shows the characters as typed; the flag becomes
				// true so the next tap takes the masking branch.
				et_old_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				ivShowPwdOld.setImageResource(R.drawable.ic_hidepwd);
				et_old_password.setSelection(et_old_password.length());
				isSetPwdOldVisible = true;
			}
			break;
		case R.id.iv_show_pwd_new:
			// 新密码明文、暗文显示切换
			if (isSetPwdNewVisible) {
				// Same toggle for the new password; the confirmation field has no toggle and keeps
				// whatever input type its layout gives it.
				et_new_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
				et_new_password.setSelection(et_new_password.length());
				ivShowPwdNew.setImageResource(R.drawable.ic_showpwd);
				isSetPwdNewVisible = false;
			} else {
				et_new_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				ivShowPwdNew.setImageResource(R.drawable.ic_hidepwd);
				et_new_password.setSelection(et_new_password.length());
				isSetPwdNewVisible = true;
			}
			break;
		case R.id.iv_head_left:
			this.finish();
			break;
		case R.id.tv_head_right:
			// 修改密码
			if (checkInput()) {
				// new_password here is the trimmed value checkInput just validated; the old
				// password is only checked locally and is not sent.
				changePwdTask = new ChangePasswordRequest(context, this, new_password);
				changePwdTask.requestChangePassword();
			}
			break;
		}
	}

	@Override
	protected void setListeners() {
		iv_head_left.setOnClickListener(this);
		tv_head_right.setOnClickListener(this);
		ivShowPwdOld.setOnClickListener(this);
		ivShowPwdNew.setOnClickListener(this);
	}

	@Override
	public void onPasswordChanged(String code, String msg) {
		// Only code "1" counts as success and closes the screen; any other code shows a fixed
		// failure toast and ignores msg.
		if (code.equals("1")) {
			com.obdera.lib.widget.ToastUtil.show(context, "修改成功");
			finish();
		} else {
			com.obdera.lib.widget.ToastUtil.show(context, "修改失败");
		}
	}

	/**
	 * 检查输入
	 */
	private boolean checkInput() {
		// Checks run in a fixed order and the first failure shows its toast and returns false,
		// e.g. old "abc12" with new "abcdef" stops at the length check before the stored password
		// is compared.
		boolean result = false;
		old_password = et_old_password.getText().toString().trim();
		new_password = et_new_password.getText().toString().trim();
		confirm_password = et_renew_password.getText().toString().trim();
		// The confirmation field is not checked for emptiness here; an empty confirmation with a
		// valid new password falls through to the mismatch branch.
		if (StringUtils.isEmpty(old_password) || StringUtils.isEmpty(new_password)) {
			ToastUtil.showIconToast(context, R.drawable.alert_icon_warn, "请输入密码");
		} else if (old_password.length() < 6 || new_password.length() < 6) {
			com.obdera.lib.widget.ToastUtil.show(context, "密码6~15位只能包含（字符、数字）");
		} else if ((!StringUtils.isLetterOrDigit(old_password)) || !StringUtils.isLetterOrDigit(new_password)) {
			com.obdera.lib.widget.ToastUtil.show(context, "密码6~15位只能包含（字符、数字）");
		} else if (!old_password.equals(UserPrefs.getInstance().getPassword())) {
			ToastUtil.showIconToast(context, R.drawable.alert_icon_warn, "输入旧密码有误");
		} else if (!new_password.equals(confirm_password)) {
			ToastUtil.showIconToast(context, R.drawable.alert_icon_warn, "两次密码不一致");
		} else {
			result = true;
		}
		return result;
	}
}
