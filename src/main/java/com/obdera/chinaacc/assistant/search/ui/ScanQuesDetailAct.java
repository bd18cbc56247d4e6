/*
 * Shows one scanned question, from the "question" extra, in an exam list view with its analysis
 * footer hidden at first. The analysis button toggles the footer. The ask button opens
 * ScanFaqAskActivity with the question, or opens LoginAct first when the user is not logged in.
 */
package com.obdera.chinaacc.assistant.search.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.app.entity.PageExtra;
import com.obdera.chinaacc.assistant.app.ui.LoginAct;
import com.obdera.chinaacc.assistant.app.ui.base.AppBaseActivity;
import com.obdera.chinaacc.assistant.search.bean.QuestionBean;
import com.obdera.chinaacc.assistant.search.view.SearchExamListView;

/**
 * 题目的详解界面
 */
public class ScanQuesDetailAct extends AppBaseActivity {
	private ImageView backButton;
	private TextView titleText;
	private SearchExamListView quesList;
	private TextView analysisButton;
	private TextView askButton;
	private QuestionBean question;

	@Override
	protected void setLayout() {
		setContentView(R.layout.act_ques_detail);
	}

	@Override
	protected void initData() {
		super.initData();
		// Stays null when the extra is missing, and showData then leaves the list empty.
		question = (QuestionBean) getIntent()
				.getSerializableExtra("question");
	}

	@Override
	protected void initViews() {
		backButton = (ImageView) findViewById(R.id.iv_head_left);
		backButton.setVisibility(View.VISIBLE);
		titleText = (TextView) findViewById(R.id.tv_head_title);
		titleText.setText("相关题目");
		quesList = (SearchExamListView) findViewById(R.id.lv_ques);
		analysisButton = (TextView) findViewById(R.id.tv_showAnalysis);
		askButton = (TextView) findViewById(R.id.tv_ask);
	}

	@Override
	protected void initListeners() {
		backButton.setOnClickListener(this);
		analysisButton.setOnClickListener(this);
		askButton.setOnClickListener(this);
	}

	@Override
	protected void showData() {
		if (question != null) {
			quesList.setUp(question);
			// The analysis footer starts hidden; the analysis button toggles it.
			quesList.setFootVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_showAnalysis:
			quesList.toggleFooter();
			break;
		case R.id.tv_ask:
			Bundle bundle = new Bundle();
			bundle.putSerializable("scanQuestion", question);
			// "askOrAgainAsk" "0" and "faqType" "1" are passed along with the question to the ask
			// page.
			bundle.putString("askOrAgainAsk", "0");
			bundle.putString("faqType", "1");// 扫一扫的题目问答

			openAsk(bundle);
			break;
		case R.id.iv_head_left:
			finish();
			break;
		}
	}

	/**
	 * 打开问答
	 * 
	 * @param bundle
	 */
	private void openAsk(Bundle bundle) {
		boolean isLogined = PageExtra.isLoggedIn();
		if (isLogined) {
			// 已经登录了
			startAskActivity(bundle);
		} else {
			// 跳转到登录界面
			Intent intent = new Intent(context, LoginAct.class);
			// LoginAct receives the target class and the same extras, so it has what it needs to
			// open the ask page after login.
			intent.putExtra("classStr", ScanFaqAskActivity.class);
			intent.putExtras(bundle); // 将参数一并传给登录界面
			startActivity(intent);
		}
	}

	/**
	 * 打开问答界面
	 * 
	 * @param bundle
	 */
	private void startAskActivity(Bundle bundle) {
		// Used only when the user is already logged in; it passes the extras on unchanged.
		Intent intent = new Intent(context, ScanFaqAskActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
