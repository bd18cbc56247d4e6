/*
 * Knowledge-point detail page with three tabs: overview, related courses and FAQ. The three
 * content views are added to contentContainer in that order, and selectTab shows one child by
 * index. The course list is searched only when its tab is first chosen, and dataSaved switches
 * later refreshes to a plain reload. loggedIn keeps the login state from initData, so onRestart
 * can refresh the visible tab when the user logs in or out elsewhere. A request code of 1 returned
 * from another page refreshes both lists, and a request code of 200 refreshes only the FAQ list.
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
import com.obdera.chinaacc.assistant.search.bean.ScanResult;
import com.obdera.chinaacc.assistant.search.view.ScanCourseListView;
import com.obdera.chinaacc.assistant.search.view.ScanDetailTitleView;
import com.obdera.chinaacc.assistant.search.view.ScanFaqListController;
import com.obdera.chinaacc.assistant.search.view.ScanPointAnalysisView;

/**
 * 扫一扫——知识点详情
 */
public class ScanPointDetailActivity extends AppBaseActivity implements
		ScanDetailTitleView.TabListener {
	private ScanDetailTitleView titleView;
	private ScanPointAnalysisView analysisView;
	private ScanCourseListView courseView;
	private ScanFaqListController faqView;
	private ViewGroup tabContainer;
	private ViewGroup contentContainer;

	private ScanPoint scanPoint;
	ScanResult scanResult;
	private TextView titleText;
	private ImageView backButton;
	private TextView rightText;
	private View divider;

	/**
	 * Index of the visible tab (0, 1 or 2), set only by selectTab and read by onRestart.
	 */
	private int currentTab;
	private boolean loggedIn = false; // 判断是否已经登录
	/**
	 * Becomes true once recordPoint has sent a course search, after which refreshes call
	 * courseView.reload instead of searching again.
	 */
	boolean dataSaved = false; // 判断是否上传过知识点的做题结果

	/** 默认显示第一个标签并加载知识点 **/
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// selectTab reads contentContainer.getChildAt(0..2), so the three content views must
		// already be added by the time this runs.
		selectTab(0);
		loadScanPoint();
	}

	/** 设置布局 **/
	@Override
	protected void setLayout() {
		setContentView(R.layout.activity_scan_detail);
	}

	/** 获取Intent传递的参数 **/
	protected void initData() {
		super.initData();
		loggedIn = PageExtra.isLoggedIn();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Either value stays null when the extra is missing; recordPoint uses a null
			// scanResult to send "0" as the user id.
			scanPoint = (ScanPoint) bundle.getSerializable("scanPoint");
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
		titleView.setAnalysisButtonText("概述");
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		// The null checks keep each view from being added twice, and the order of these addView
		// calls fixes child indexes 0, 1 and 2 used by selectTab.
		if (analysisView == null) {
			analysisView = new ScanPointAnalysisView(this);
			contentContainer.addView(analysisView.getView(), params);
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
		// Widens the back button's touch area by 10 on each side.
		ViewUtils.expandTouchArea(backButton, 10, 10, 10, 10);
		rightText = (TextView) findViewById(R.id.tv_head_right);
		rightText.setVisibility(View.GONE);
		divider = findViewById(R.id.line);
		// 顶部
		setupHeader();
	}

	/**
	 * 顶部栏的初始化
	 */
	private void setupHeader() {
		titleText.setText("知识点详解");
		backButton.setOnClickListener(this);
		backButton.setVisibility(View.VISIBLE);

		rightText.setText("求助");
		Drawable rightDrawable = getResources().getDrawable(
				R.drawable.btn_help_ask);
		// setCompoundDrawables draws with the bounds already set on the drawable, so they are set
		// to its intrinsic size first.
		rightDrawable.setBounds(0, 0, rightDrawable.getIntrinsicWidth(),
				rightDrawable.getIntrinsicHeight());
		rightText.setCompoundDrawables(rightDrawable, null, null, null);
		rightText.setCompoundDrawablePadding(10);
		rightText.setTextColor(getResources().getColor(
				R.color.scan_tab_text_normal));
		// selectTab later hides this again except on the FAQ tab, which is the only tab where the
		// ask button is visible.
		rightText.setVisibility(View.VISIBLE);
		rightText.setOnClickListener(this);
		divider.setVisibility(View.GONE);
	}

	@Override
	protected void initListeners() {
		titleView.setTabListener(this);
	}

	/** 加载知识点详细内容 **/
	private void loadScanPoint() {
		analysisView.setScanPoint(scanPoint);
	}

	/** 记录该知识点的做题分析 **/
	private void recordPoint() {
		// 记录知识的做题分析
		try {
			// With no point nothing is searched and dataSaved stays false, so the next refresh
			// tries again.
			if (scanPoint != null) {
				if (scanResult == null) {
					// 用户数据传为0
					courseView.search("" + scanPoint.getPointId(), "" + scanPoint.getPointId(),
							"0");
				} else {
					courseView.search("" + scanPoint.getPointId(), "" + scanPoint.getPointId(),
							PageExtra.getUid());
				}
				// Set only after search returns without an exception, so a thrown error leaves the
				// next refresh retrying the search.
				dataSaved = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 打开知识点问答 **/
	private void openPointAnswer() {
		// Passes no question and only the point, so the FAQ list works on this knowledge point.
		faqView.setScanData(null, scanPoint, scanResult);
	}

	/** 当知识点详解被选中时 **/
	@Override
	public void onAnalysisSelected() {
		selectTab(0);
	}

	/** 当课程标签被选中时 **/
	@Override
	public void onCourseSelected() {
		selectTab(1);
		// The course list is first searched when this tab is chosen, not when the page opens.
		recordPoint();
	}

	@Override
	public void onFaqSelected() {
		selectTab(2);
		if (scanPoint != null) {
			openPointAnswer();
		}

	}

	/** 切换模块选择 **/
	private void selectTab(int index) {
		switch (index) {
		case 0:
			currentTab = 0;
			rightText.setVisibility(View.GONE);
			// Child 0 is the overview, 1 the course list and 2 the FAQ list, the same order as in
			// initViews.
			contentContainer.getChildAt(0).setVisibility(View.VISIBLE);
			contentContainer.getChildAt(1).setVisibility(View.GONE);
			contentContainer.getChildAt(2).setVisibility(View.GONE);
			break;
		case 1:
			currentTab = 1;
			rightText.setVisibility(View.GONE);
			contentContainer.getChildAt(0).setVisibility(View.GONE);
			contentContainer.getChildAt(1).setVisibility(View.VISIBLE);
			contentContainer.getChildAt(2).setVisibility(View.GONE);
			break;
		case 2:
			currentTab = 2;
			rightText.setVisibility(View.VISIBLE);
			contentContainer.getChildAt(0).setVisibility(View.GONE);
			contentContainer.getChildAt(1).setVisibility(View.GONE);
			contentContainer.getChildAt(2).setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/** 顶部按钮点击事件：返回与提问 **/
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_head_left:
			finish();
			break;
		case R.id.tv_head_right:
			// Forwards the ask button to the FAQ controller; the button is visible only while the
			// FAQ tab is shown.
			faqView.onAskClick();
			break;
		default:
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
				recordPoint();
			}
			// 列表刷新
			faqView.resetAndReload();
			break;
		case 200:
			faqView.resetAndReload();
			break;
		default:
			break;
		}
	}

	/* 登录状态改变后刷新当前标签页的数据 */
	@Override
	protected void onRestart() {
		super.onRestart();
		boolean currentLogin = PageExtra.isLoggedIn();
		// Refreshes only when the login state actually changed, and only the visible tab; the
		// overview tab needs no refresh.
		if (loggedIn != currentLogin) {
			loggedIn = currentLogin;
			if (currentTab == 2) {
				faqView.resetAndReload();
			} else if (currentTab == 1) {
				if (dataSaved) {
					courseView.reload();
				} else {
					recordPoint();
				}
			}
		}
	}

}
