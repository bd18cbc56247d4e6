/*
 * Question detail page that reuses the knowledge-point layout and its three tabs: analysis,
 * related courses and FAQ. The three content views are added to contentContainer in that order,
 * and selectTab shows one child by index. The course tab searches by the ids of the question's
 * related points, and the course and FAQ tabs do nothing when no question was passed in. Unlike
 * the point page, it does not track login changes or the current tab. A request code of 1
 * refreshes both lists and a request code of 200 refreshes the FAQ list.
 */
package com.obdera.chinaacc.assistant.search.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.app.entity.PageExtra;
import com.obdera.chinaacc.assistant.app.ui.base.AppBaseActivity;
import com.obdera.chinaacc.assistant.app.util.ViewUtils;
import com.obdera.chinaacc.assistant.search.bean.ScanPoint;
import com.obdera.chinaacc.assistant.search.bean.ScanQuestion;
import com.obdera.chinaacc.assistant.search.bean.ScanResult;
import com.obdera.chinaacc.assistant.search.view.ScanCourseListView;
import com.obdera.chinaacc.assistant.search.view.ScanDetailTitleView;
import com.obdera.chinaacc.assistant.search.view.ScanFaqListController;
import com.obdera.chinaacc.assistant.search.view.ScanQuestionAnalysisView;
import com.obdera.frame.log.Logger;

import java.util.List;

/**
 * 扫描题目获取的答案——》题目的详解页面
 */

public class ScanQuestionDetailActivity extends AppBaseActivity implements
		ScanDetailTitleView.TabListener {
	private ScanDetailTitleView titleView;
	private ScanQuestionAnalysisView analysisView;
	private ScanCourseListView courseView;
	private ScanFaqListController faqView;
	private ViewGroup tabContainer;
	private ViewGroup contentContainer;

	private ScanQuestion scanQuestion;
	ScanResult scanResult;
	private TextView titleText;
	private ImageView backButton;
	private TextView rightText;
	private View divider;

	/**
	 * Becomes true once saveQuestionRecord has searched, after which request code 1 reloads the
	 * course list instead of searching again.
	 */
	boolean dataSaved = false;

	/** 初始化该界面 **/
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// selectTab reads contentContainer.getChildAt(0..2), so the content views must already be
		// added by the time this runs.
		selectTab(0);
		loadQuestion();

	}

	@Override
	protected void setLayout() {
		setContentView(R.layout.activity_scan_detail);// 重用
	}

	/** 获取传递过来的参数 **/
	protected void initData() {
		super.initData();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			scanQuestion = (ScanQuestion) bundle.getSerializable("scanQuestion");
			scanResult = (ScanResult) bundle.getSerializable("scanResult");

		}
	}

	/** 组件初始化 **/
	@Override
	protected void initViews() {
		tabContainer = (ViewGroup) findViewById(R.id.scan_detail_tab_container);
		contentContainer = (ViewGroup) findViewById(R.id.scan_detail_content_container);
		if (titleView == null) {
			titleView = new ScanDetailTitleView(this);
			tabContainer.addView(titleView.getView());
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		// The null checks keep views from being added twice, and the order of these addView calls
		// fixes child indexes 0, 1 and 2 used by selectTab.
		if (analysisView == null) {
			analysisView = new ScanQuestionAnalysisView(this);
			contentContainer.addView(analysisView.getRootView(), params);
		}
		if (courseView == null) {
			courseView = new ScanCourseListView(this);
			contentContainer.addView(courseView.getView(), params);
		}
		if (faqView == null) {
			faqView = new ScanFaqListController(this);
			contentContainer.addView(faqView.getView(), params);
		}
		titleText = (TextView) findViewById(R.id.tv_head_title);
		backButton = (ImageView) findViewById(R.id.iv_head_left);
		rightText = (TextView) findViewById(R.id.tv_head_right);
		divider = findViewById(R.id.line);
		// 顶部
		setupHeader();
	}

	/** 顶部的点击事件初始化 **/
	private void setupHeader() {
		titleText.setText("题目详解");
		backButton.setOnClickListener(this);
		backButton.setVisibility(View.VISIBLE);
		// Widens the back button's touch area by 10 on each side.
		ViewUtils.expandTouchArea(backButton, 10, 10, 10, 10);
		rightText.setText("求助");
		Drawable rightDrawable = getResources().getDrawable(
				R.drawable.btn_help_ask);
		// setCompoundDrawables uses the bounds already on the drawable, so they are set to its
		// intrinsic size first.
		rightDrawable.setBounds(0, 0, rightDrawable.getIntrinsicWidth(),
				rightDrawable.getIntrinsicHeight());
		rightText.setCompoundDrawables(rightDrawable, null, null, null);
		rightText.setCompoundDrawablePadding(10);
		rightText.setTextColor(getResources().getColor(
				R.color.scan_tab_text_normal));
		rightText.setVisibility(View.VISIBLE);
		rightText.setOnClickListener(this);
		divider.setVisibility(View.GONE);
	}

	/** 顶部的点击事件绑定 **/
	@Override
	protected void initListeners() {
		titleView.setTabListener(this);
	}

	/** 为试题UI加载对应的数据 **/
	private void loadQuestion() {
		// The analysis view keeps the question, and saveQuestionRecord and openQuestionAnswer
		// later read it back from there.
		analysisView.loadScanQuestion(scanQuestion, scanResult);
	}

	/** 按题目的相关知识点查询课程 **/
	public void saveQuestionRecord() {
		// The related point ids are joined with commas, for example points 11, 12 and 13 give
		// "11,12,13"; a null or empty list gives "", and the search still runs.
		StringBuffer sbf = new StringBuffer();
		ScanQuestion question = analysisView.getScanQuestion();
		// With no question nothing is searched and dataSaved stays false.
		if (question != null) {
			List<ScanPoint> ralatePoints = question.getRalatePoints();
			if (ralatePoints != null) {
				for (int i = 0; i < ralatePoints.size(); i++) {
					ScanPoint p = ralatePoints.get(i);
					sbf.append(p.getPointId());
					if (i != ralatePoints.size() - 1) {
						sbf.append(",");
					}
				}
			}
			// Always sends the logged-in uid from PageExtra, unlike the point page, which sends
			// "0" when there is no scan result.
			courseView.search(sbf.toString(), "" + question.getQuestionId(), PageExtra.getUid());
			dataSaved = true;
		}
	}

	/** 题目问答 **/
	private void openQuestionAnswer() {
		// Passes the question and no point, so the FAQ list works on this question.
		faqView.setScanData(analysisView.getScanQuestion(), null, scanResult);
	}

	@Override
	public void onAnalysisSelected() {
		selectTab(0);
	}

	@Override
	public void onCourseSelected() {
		Logger.d("", "onCourseBtnClick-----");
		// With no question the tab press is ignored and the current tab stays visible.
		if (scanQuestion != null) {
			selectTab(1);
			saveQuestionRecord();
		}
	}

	@Override
	public void onFaqSelected() {
		if (scanQuestion != null) {
			selectTab(2);
			openQuestionAnswer();
		}
	}

	private void selectTab(int index) {
		switch (index) {
		case 0:
			rightText.setVisibility(View.GONE);
			contentContainer.getChildAt(0).setVisibility(View.VISIBLE);
			contentContainer.getChildAt(1).setVisibility(View.GONE);
			contentContainer.getChildAt(2).setVisibility(View.GONE);
			break;
		case 1:
			rightText.setVisibility(View.GONE);
			contentContainer.getChildAt(0).setVisibility(View.GONE);
			contentContainer.getChildAt(1).setVisibility(View.VISIBLE);
			contentContainer.getChildAt(2).setVisibility(View.GONE);
			break;
		case 2:
			// The ask button is shown only on the FAQ tab.
			rightText.setVisibility(View.VISIBLE);
			contentContainer.getChildAt(0).setVisibility(View.GONE);
			contentContainer.getChildAt(1).setVisibility(View.GONE);
			contentContainer.getChildAt(2).setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		/* 顶部返回 */
		case R.id.iv_head_left:
			finish();
			break;
		/* 求助 */
		case R.id.tv_head_right:
			faqView.onAskClick();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// 数据刷新
			if (dataSaved) {
				courseView.reload();
			} else {
				saveQuestionRecord();
			}
			// 列表刷新
			faqView.resetAndReload();
			break;
		case 200:
			faqView.resetAndReload();
			break;
		}
		
	}

}
