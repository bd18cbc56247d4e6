/*
 * Collects a feedback message and an optional phone number and uploads them. onCreate fills the
 * header after the base class has found the views. The confirm button checks the input in a fixed
 * order: network first, then allowed characters, then a trimmed length of 6 to 300. It stops at
 * the first failure with a toast. Input that passes goes to FeedbackUploader, which receives the
 * phone number only when one was entered.
 */
package com.obdera.chinaacc.assistant.app.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.chinaacc.assistant.R;
import com.obdera.frame.analysis.FeedbackUploader;
import com.obdera.chinaacc.assistant.app.ui.base.AppBaseActivity;
import com.obdera.chinaacc.assistant.app.util.ToastUtil;
import com.obdera.lib.util.NetworkUtils;
import com.obdera.lib.util.StringUtils;

/**
 * 意见反馈
 * 
 */
public class FeedbackActivity extends AppBaseActivity {
	
	/**
	 * 确认按钮
	 */
	private Button confirmButton;
	
	/**
	 * 意见输入框
	 */
	private EditText ideaEdit;
	
	/** 手机号输入框 */
	private EditText phoneEdit;
	
	/**
	 * 意见字符串
	 */
	private String idea;
	
	/** 手机号字符串 */
	private String phone;
	
	/** 头部标题 */
	private TextView titleView;
	
	/** 头部返回按钮 */
	private ImageView backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come after super.onCreate, because it uses titleView and backButton, which initView
		// assigns.
		setupHeader();
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.setting_feedback_layout);
	}

	@Override
	protected void initView() {
		confirmButton = (Button) findViewById(R.id.confirm_btn);
		ideaEdit = (EditText) findViewById(R.id.ideaEditText);
		phoneEdit = (EditText) findViewById(R.id.phoneEditText);
		backButton = (ImageView) findViewById(R.id.iv_head_left);
		titleView = (TextView) findViewById(R.id.tv_head_title);
	}
	
	/**
	 * 设置头部
	 */
	public void setupHeader(){
		titleView.setText(R.string.feedback);
		backButton.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initListener() {
		confirmButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.iv_head_left:
			finish();
			break;
			
		case R.id.confirm_btn:
			submitFeedback();
			// The keyboard is hidden after every confirm tap, whether or not the submission passed
			// the checks.
			hideKeyboard(v.getWindowToken());
			break;
			
		}
		
	}
	
	/**提交反馈*/
	private void submitFeedback(){
		boolean network = NetworkUtils.isNetworkAvailable(context);
		// 网络不可用
		if (!network) {
			ToastUtil.showIconToast(context, R.drawable.alert_icon_warn, R.string.please_check_network);
			return;
		}else{
			// Both inputs are trimmed before the checks, so "  abcdef  " counts as 6 characters
			// and passes the minimum.
			idea = ideaEdit.getText().toString().trim();
			phone = phoneEdit.getText().toString().trim();
			int length = idea.length();
			// 有非法字符
			if (!StringUtils.isLegalText(idea)) {
				ToastUtil.showIconToast(context, R.drawable.alert_icon_warn, R.string.feedback_warning);
				return;
			}
			// 字数超过300
			if (300 < length) {
				ToastUtil.showIconToast(context, R.drawable.alert_icon_warn, R.string.content_more);
				return;
			}
			// 字数不足6
			if (6 > length) { 
				ToastUtil.showIconToast(context, R.drawable.alert_icon_warn, R.string.content_few);
				return;
			}
			
			// A blank phone uses the array form carrying only the message, so no empty number is
			// passed to the uploader.
			if (StringUtils.isEmpty(phone)) {
				FeedbackUploader feedbackUploader = new FeedbackUploader(activity);
				feedbackUploader.uploadFeedback(new String[] { idea });
			} else {
				FeedbackUploader feedbackUploader = new FeedbackUploader(activity);
				feedbackUploader.uploadFeedback(idea, phone);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always finishes the activity directly and consumes the key. Every other key goes to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * 隐藏键盘
	 */
	private void hideKeyboard(IBinder iBinder) {

		// A view that is not attached to a window has no token, and in that case nothing is done.
		if (iBinder != null) {

			InputMethodManager inputMethodManager = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);

			inputMethodManager.hideSoftInputFromWindow(iBinder,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}

}
