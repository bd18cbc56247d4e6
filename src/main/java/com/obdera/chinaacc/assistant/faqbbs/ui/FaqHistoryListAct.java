/*
 * Shows earlier questions and answers for one topic and chapter in a FaqListController that sits
 * in the content layout. The topic and chapter IDs come from the intent. FaqTopicTask fetches the
 * items, and its callback hides the loading indicator and hands them to the controller as list
 * type 12. A result for request 200 reloads the list, result 500 on request 500 calls openAsk with
 * the controller's getAskAgainBundle, and stopping the screen stops any audio clip that is
 * playing.
 */
package com.obdera.chinaacc.assistant.faqbbs.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.app.fragment.base.AppBaseFragment;
import com.obdera.chinaacc.assistant.faqbbs.media.AudioPlayer;
import com.obdera.chinaacc.assistant.faqbbs.model.FaqItem;
import com.obdera.chinaacc.assistant.faqbbs.net.FaqTopicTask;

import java.util.List;

/**
 * 历史答疑
 */
public class FaqHistoryListAct extends AppBaseFragment {
	/** 历史答疑的话题ID */
	private String tipicId = "";
	private String chapterNum = "";
	private TextView titleView;
	/** 返回按钮 */
	private ImageView backButton;

	private LinearLayout contentLayout;
	private FaqTopicTask historyLoader;
	private FaqListController historyAdapter;

	/**
	 * The same callback serves the first load and every reload, so each response replaces the
	 * controller's list.
	 */
	private FaqTopicTask.TopicsCallback loadCallback = new FaqTopicTask.TopicsCallback() {
		@Override
		public void onTopicsLoaded(List<FaqItem> historyList) {
			hideLoading();// 隐藏加载动画

			// Type 12 matches the type given to the controller's constructor in initViews.
			historyAdapter.setListType(12);
			historyAdapter.setFaqList(historyList);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Relies on super.onCreate having run initViews, since titleView is assigned only there.
		titleView.setText("历史相关答疑");
	}

	@Override
	protected void initApp() {
		super.initApp();

		Intent intent = getIntent();
		tipicId = intent.getStringExtra("tipicID");
		chapterNum = intent.getStringExtra("chapterNum");

		showLoading("正在加载...");
		// The callback writes into historyAdapter, so initViews must have created it before the
		// response arrives.
		historyLoader = new FaqTopicTask(context, tipicId, chapterNum, loadCallback);
		historyLoader.request();
	}

	@Override
	protected void beforeInit() {
		setContentView(R.layout.act_history_faq);
	}

	@Override
	protected void initViews() {
		titleView = (TextView) findViewById(R.id.tv_head_title);
		backButton = (ImageView) findViewById(R.id.iv_head_left);
		backButton.setVisibility(View.VISIBLE);

		contentLayout = (LinearLayout) findViewById(R.id.faq_history_content);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// 历史答疑结果列表
		if (historyAdapter == null) {
			// Created only once, so repeated calls to initViews don't add a second list to the
			// layout.
			historyAdapter = new FaqListController(this, 12, null);
			contentLayout.addView(historyAdapter.getView(), params);
		}
	}

	@Override
	protected void loadData() {
		backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_head_left:
			finish();
			break;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// AudioPlayer.stop is static, so it silences any clip a list row started.
		AudioPlayer.stop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 200:
			showLoading("正在加载...");
			// A result for request 200 reloads with the same IDs whatever its resultCode.
			historyLoader = new FaqTopicTask(context, tipicId, chapterNum, loadCallback);
			historyLoader.request();
			break;
		case 500:
			// Only resultCode 500 leads to openAsk; other codes for this request are ignored.
			if(resultCode==500)
			historyAdapter.openAsk(historyAdapter.getAskAgainBundle());
			break;
		}
	}
}
