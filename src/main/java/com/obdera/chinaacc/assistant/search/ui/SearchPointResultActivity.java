/*
 * Shows the point-search result passed in by the search screen, or a no-data panel when the result
 * is missing or has no points. initData reads the bundle and sets hasResult. initViews and
 * initTitleBar then use hasResult to choose the visible container and to decide whether the help
 * button appears. The help button opens the ask form directly for a logged-in user; otherwise it
 * opens the login screen with the same extras.
 */
package com.obdera.chinaacc.assistant.search.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.app.entity.PageExtra;
import com.obdera.chinaacc.assistant.app.util.ViewUtils;
import com.obdera.chinaacc.assistant.app.ui.LoginAct;
import com.obdera.chinaacc.assistant.app.ui.ModelApplication;
import com.obdera.chinaacc.assistant.app.ui.base.AppBaseActivity;
import com.obdera.chinaacc.assistant.search.bean.ScanFaq;
import com.obdera.chinaacc.assistant.search.bean.ScanPointData;
import com.obdera.chinaacc.assistant.search.view.ScanNoDataView;
import com.obdera.chinaacc.assistant.search.view.SearchPointResultView;

/**
 * 知识点扫描-知识点搜索结果界面
 */

public class SearchPointResultActivity  extends AppBaseActivity {

	private TextView titleView;
	private ImageView titleLeftView;
	private TextView titleRightView;
	private LinearLayout resultContainer;
	private SearchPointResultView resultView;
	/** 搜索的知识点的结果 */
	private ScanPointData searchPointResult;
	private LinearLayout noDataContainer;
	private ScanNoDataView noDataView;
	/** 判断是否有搜索结果 */
	private boolean hasResult=true;
	/** 搜索的知识点名称 */
	private String searchPointName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	};

	@Override
	protected void initContentView() {
		setContentView(R.layout.activity_search_point_result);	
	}

	@Override
	protected void initData() {
		super.initData();
		Bundle data = getIntent().getExtras();
		// The extras bundle must be present; the search screen always supplies both keys.
		searchPointResult = (ScanPointData) data.getSerializable("searchPointResult");
		searchPointName = data.getString("searchPointName");
		if (searchPointResult != null && searchPointResult.getPoints() != null && searchPointResult.getPoints().size()>=1) {
			hasResult = true;
		}else {
			hasResult = false;
		}
	}

	@Override
	protected void initViews() {
		// Falls back to the application object when the base class has not set modelApp.
		if (modelApp == null) {
			modelApp = (ModelApplication) getApplication();
		}
		titleView = (TextView) findViewById(R.id.tv_head_title);
		titleLeftView = (ImageView) findViewById(R.id.iv_head_left);
		ViewUtils.expandTouchArea(titleLeftView, 10, 10, 10, 10);
		titleRightView = (TextView) findViewById(R.id.tv_head_right);
		initTitleBar();
		resultContainer = (LinearLayout) findViewById(R.id.search_point_result_container);
		noDataContainer = (LinearLayout) findViewById(R.id.search_no_data_container);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Any exception while building the result view is printed and not rethrown.
		try {
			if (resultView == null) {
				resultView = new SearchPointResultView(this,searchPointResult,searchPointName,modelApp.getStudyProfile().getBookId());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		resultContainer.addView(resultView.getRootView(), params);
		// Both panels are added, and only their visibility decides which one shows.
		if (noDataView == null) {
			noDataView = new ScanNoDataView(this);
			noDataContainer.addView(noDataView.getView(), params);
		}
		if(hasResult){
			noDataContainer.setVisibility(View.GONE);
			resultContainer.setVisibility(View.VISIBLE);
		}else{
			noDataContainer.setVisibility(View.VISIBLE);
			resultContainer.setVisibility(View.GONE);
		}
	}

	@Override
	protected void bindListeners() {
		titleRightView.setOnClickListener(this);
	}

	@Override
	protected void loadData() {
		
	}

	@Override
	protected void setupExtra() {
		
	}
	
	
	/** 标题栏初始化 */
	@SuppressLint("NewApi")
	private void initTitleBar() {
		titleView.setText("您可能关注的知识点");
		titleRightView.setText("求助");
		// setCompoundDrawables draws using the drawable's bounds, so the bounds are set to its
		// intrinsic size first; without them the icon would not appear.
		Drawable d = getResources().getDrawable(R.drawable.btn_help_ask);
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		titleRightView.setCompoundDrawables(d, null, null, null);
		titleRightView.setCompoundDrawablePadding(10);
		titleRightView.setTextColor(getResources().getColor(R.color.scan_tab_text_normal));
		if (hasResult) {
			titleRightView.setVisibility(View.VISIBLE);
		}else{
			titleRightView.setVisibility(View.GONE);
		}
		titleRightView.setOnClickListener(this);
		titleLeftView.setVisibility(View.VISIBLE);
		titleLeftView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent = null;
		switch (v.getId()) {
		case (R.id.iv_head_left):
			 finish();
			 break;
		case (R.id.tv_head_right):
			 /** 求助的界面 ScanFaqAsk*/
			 Bundle data = new Bundle();
			 // The same bundle goes to the ask screen or to the login screen, so the login path
			 // carries identical extras.
			 data.putString("faqType","3");
			 data.putString("askOrAgainAsk","0");
			 ScanFaq faq = new ScanFaq();
			 faq.setBookName(modelApp.getStudyProfile().getBookName());
			 data.putSerializable("scanFaq", faq);
			 // A logged-in user goes straight to the ask form. Otherwise the login screen receives
			 // the ask screen's class under "classStr" together with the bundle.
			 if (PageExtra.isLoggedIn()) {
				 intent = new Intent(context, ScanFaqAskActivity.class);
				 intent.putExtras(data);
				 startActivity(intent);
			}else {
				 intent = new Intent(this, LoginAct.class);
				 intent.putExtra("classStr",ScanFaqAskActivity.class);
				intent.putExtras(data);
				startActivity(intent);
			}
			 break;
		}	
	}
}
