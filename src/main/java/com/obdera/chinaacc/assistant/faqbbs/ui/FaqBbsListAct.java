/*
 * Shows the Q&A community list page: intent extras supply the major, subject and chapter ids, and
 * a FaqListController placed in the content area shows the list. The list loads online, or from
 * the cached filter content when offline. Header and bar clicks open search, filter and the ask
 * page (through login when not logged in), and onActivityResult turns their results into search
 * results, a refresh, an ask-again or closing the page. On first start a gray overlay circles the
 * filter label until back is pressed.
 */
package com.obdera.chinaacc.assistant.faqbbs.ui;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.app.settings.UserPrefs;
import com.obdera.chinaacc.assistant.app.entity.PageExtra;
import com.obdera.chinaacc.assistant.app.util.ToastUtil;
import com.obdera.chinaacc.assistant.app.util.ScreenUtils;
import com.obdera.chinaacc.assistant.app.util.ViewUtils;
import com.obdera.chinaacc.assistant.app.ui.LoginAct;
import com.obdera.chinaacc.assistant.app.fragment.base.AppBaseFragment;
import com.obdera.chinaacc.assistant.faqbbs.model.FaqItem;
import com.obdera.chinaacc.assistant.faqbbs.net.FaqListRequest;
import com.obdera.chinaacc.assistant.search.bean.ScanFaq;
import com.obdera.chinaacc.assistant.search.ui.ScanFaqAskActivity;
import com.obdera.chinaacc.assistant.search.ui.SearchPointActivity;
import com.obdera.chinaacc.assistant.widget.GrayRelativeLayout;
import com.obdera.lib.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 问答社区主页
 * 
 */
public class FaqBbsListAct extends AppBaseFragment {

	// 头部
	private ImageView leftIconView;

	private TextView rightTextView;

	private RelativeLayout searchLayout;

	private RelativeLayout filterLayout;

	TextView titleView;

	private LinearLayout searchFilterLayout;

	private LinearLayout contentLayout;

	private FaqListController contentView;

	/**
	 * Empty by default; they change only when fromWhere is 10, and then take whatever the intent
	 * holds, which is null for a missing extra.
	 */
	private String majorId = "";
	private String subjectId = "";
	private String chapterNum = "";

	/**
	 * 视图区
	 */
	public View rootView;

	/**
	 * 进入来源
	 */
	private int fromWhere;

	/**
	 * Holds the list returned by the search page for request 0; it may be null if that extra is
	 * absent.
	 */
	private ArrayList<FaqItem> searchResults;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// loadContent touches titleView, leftIconView and contentView, so initViews must already
		// have found and built them.
		loadContent();
	}

	/**
	 * One handler per page, handed to the controller on both the online and the offline path.
	 */
	private Handler handler = new FaqBbsHandler(this);

	/**
	 * Raw list content saved for the current uid, parsed by FaqListRequest when there is no
	 * network.
	 */
	private String cachedData;

	private void loadContent() {

		titleView.setText("问答社区");
		leftIconView.setOnClickListener(this);
		leftIconView.setVisibility(View.VISIBLE);

		// Online, the controller loads the list itself from the ids; offline, the page fills it
		// from the cached content.
		if (NetworkUtils.isNetworkAvailable(this)) {
			contentView.startLoad(majorId, subjectId, chapterNum,
					handler);
		} else {
			cachedData = UserPrefs.getInstance().getFiltrationContent(
					PageExtra.getUid());
			// With nothing cached, the page only warns to go online and leaves the list unfilled.
			if ("".equals(cachedData)) {
				ToastUtil.showIconToast(context,
						R.drawable.alert_icon_warn,
						R.string.please_online_fault);

				return;
			}
			// Offline order: list type 10, then ids and handler, then the parsed list.
			contentView.setListType(10);
			FaqListRequest parser = new FaqListRequest();

			List<FaqItem> list = parser
					.parseFaqs(cachedData);
			contentView.setIds(majorId, subjectId,
					chapterNum, handler);
			contentView.setFaqList(list);

		}

	}

	@Override
	protected void beforeInit() {
		setContentView(R.layout.act_faq_bbs);

	}

	/***
	 * 读取进入来源；一般方式进入时读取科目id、大纲id、章节号，联网时保存到偏好
	 */
	@Override
	protected void initApp() {
		super.initApp();
		Intent extras = getIntent();
		// A missing extra counts as 10, so a plain launch reads the ids from the intent.
		fromWhere = extras.getIntExtra("fromWhere", 10);

		if (fromWhere == 10) {
			majorId = extras.getStringExtra("majorID");
			subjectId = extras.getStringExtra("subjectID");
			chapterNum = extras.getStringExtra("chapterNum");
			// Ids are saved under the current uid only when online, so the stored filter keeps the
			// last values chosen while online.
			if (NetworkUtils.isNetworkAvailable(context)) {
				UserPrefs.getInstance().setFiltrationMajor(
						PageExtra.getUid(), majorId);
				UserPrefs.getInstance().setFiltrationCourse(
						PageExtra.getUid(), subjectId);
				UserPrefs.getInstance().setFiltrationChapter(
						PageExtra.getUid(), chapterNum);
			}
		}
	}

	@Override
	protected void initViews() {
		titleView = (TextView) findViewById(R.id.tv_head_title);
		leftIconView = (ImageView) findViewById(R.id.iv_head_left);
		rightTextView = (TextView) findViewById(R.id.tv_head_right);
		searchLayout = (RelativeLayout) findViewById(R.id.ll_search);
		filterLayout = (RelativeLayout) findViewById(R.id.ll_filtration);
		contentLayout = (LinearLayout) findViewById(R.id.faq_bbs_content);
		// The controller's view fills the whole content area.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		searchFilterLayout = (LinearLayout) findViewById(R.id.ll_search_filtration);
		// The content view is built only once; it needs fromWhere, so initApp must have
		// run before initViews.
		if (contentView == null) {
			contentView = new FaqListController(
					this, fromWhere, searchFilterLayout);

			contentLayout.addView(
					contentView.getView(),
					params);
		}
		rightTextView = (TextView) findViewById(R.id.tv_head_right);
		rightTextView.setText("提问");
		Drawable drawable = this.getResources().getDrawable(
				R.drawable.btn_help_ask);// 图片
		// setCompoundDrawables draws a drawable only within its bounds, so they are set to its
		// intrinsic size first.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		rightTextView.setCompoundDrawables(drawable, null, null, null);// 在文字前面画上小图片
		// The padding is 10 pixels, not dp.
		rightTextView.setCompoundDrawablePadding(10);
		rightTextView.setTextColor(this.getResources().getColor(
				R.color.scan_tab_text_normal));
		rightTextView.setVisibility(View.VISIBLE);

		rightTextView.setOnClickListener(this);
		// The parent of rootView hosts the guide overlay added in showGuide and removed in
		// onBackPressed.
		rootView = (View) findViewById(R.id.root_view);

		// 筛选
		filterTextView = (TextView) findViewById(R.id.tv_filtration);

	}

	@Override
	protected void afterInit() {
		// The header icon and ask text get their listeners in loadContent and initViews; these two
		// bars get theirs here.
		searchLayout.setOnClickListener(this);
		filterLayout.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.ll_search:// 搜索

			intent = new Intent(this, SearchPointActivity.class);
			// The search page's answer comes back to onActivityResult under request 0.
			intent.putExtra("type", "1");
			startActivityForResult(intent, 0);

			break;
		case R.id.ll_filtration:// 筛选

			// The filter page opens only online, under request 100.
			if (NetworkUtils.isNetworkAvailable(this)) {
				intent = new Intent(this,
						FiltrationAct.class);
				startActivityForResult(intent, 100);

			} else {
				ToastUtil.showIconToast(context,
						R.drawable.alert_icon_warn,
						R.string.please_online_fault);
			}

			break;
		case R.id.iv_head_left:// 返回
			finish();
			break;
		case R.id.tv_head_right:
			// A study profile is required because startFaqAsk reads its book id.
			if (app.getStudyProfile() == null) {
				Toast.makeText(context, "请先选择辅导教材 再提问",
						Toast.LENGTH_SHORT).show();
				return;
			}
			startFaqAsk();
			break;

		default:
			break;
		}
	}

	/**
	 * 跳转到"我来提问"页面
	 */
	public void startFaqAsk() {
		Bundle bundle = new Bundle();

		// The ask page gets faqType "3", askOrAgainAsk "0", a changeable book and a ScanFaq
		// carrying the current book id.
		bundle.putString("faqType", "3");
		bundle.putString("askOrAgainAsk", "0");
		bundle.putBoolean("isCanChangeBook", true);
		ScanFaq scanFaqData = new ScanFaq();
		scanFaqData.setBookId(app.getStudyProfile().getBookId());
		bundle.putSerializable("scanFaq", scanFaqData);

		checkLoginThenAsk(bundle);

	}
	
	/**
	 * Logged in, the ask page opens under request 200; otherwise the login page gets the ask page
	 * class and the same bundle, started without a request code.
	 */
	private void checkLoginThenAsk(Bundle bundle){
		if(PageExtra.isLoggedIn()){
			openAskPage(bundle);
		}else{
			Intent mIntent = new Intent(context, LoginAct.class);
			mIntent.putExtra("classStr", ScanFaqAskActivity.class);
			mIntent.putExtras(bundle);
			startActivity(mIntent);
		}
	}
	
	private void openAskPage(Bundle bundle){
		Intent intent = new Intent(context,
				ScanFaqAskActivity.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, 200);
	}

	/**
	 * Request codes: 0 search, 100 filter, 200 ask, 500 ask again after the login. A result code of
	 * 100 closes this page whatever the request was.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			// Without result data the current list stays as it is.
			if (data != null) {
				searchResults = (ArrayList<FaqItem>) data
						.getSerializableExtra("searchResult");
				String searchContent = (String) data.getStringExtra("searchContent");
				// the mode and keyword first, so that the list's next page is the search's second
				contentView
						.setListType(11);
				contentView.setKeyword(searchContent);
				contentView.setFaqList(searchResults);

			}
			break;
		case 200:// 提问完成，刷新提出问题页数据
			// The list refreshes after any return from the ask page, whatever the result code.
			contentView.onRefresh();

			break;
		case 500:
			// The controller's ask-again bundle reopens only when the result code is also 500.
			if (resultCode == 500) {
				contentView.openAsk(contentView.getAskAgainBundle());
			}
			break;
		default:
			break;

		}
		// This runs after the switch, so the list is updated before the page finishes.
		if (resultCode == 100) {
			finish();
		}

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Each focus gain calls showGuide while the first-start flag is set; showGuide's null
		// check keeps it to one overlay.
		if (hasFocus && UserPrefs.getInstance().isBbsFirstStart()) {// 有焦点，则显示
			showGuide();
		}
		super.onWindowFocusChanged(hasFocus);

	}

	GrayRelativeLayout guideLayout;
	private TextView filterTextView;

	private void showGuide() {
		if (guideLayout == null) {
			// 获取状态栏高度
			Rect frame = new Rect();
			getWindow().getDecorView()
					.getWindowVisibleDisplayFrame(frame);
			// The top of the visible frame is the status bar height; subtracting it moves screen
			// coordinates into the window below the bar.
			int statusBarHeight = frame.top;
			int[] position = new int[2];
			filterTextView.getLocationOnScreen(position);

			// With the label at screen (600, 100), 80 by 40 pixels, and a status bar of 50, the
			// center is (640, 70); at density 2, 5dp is 10, so the radius is 50.
			int centerX = position[0] + filterTextView.getWidth() / 2;
			int centerY = position[1] + filterTextView.getHeight() / 2
					- statusBarHeight;
			int radius = filterTextView.getWidth() / 2
					+ ScreenUtils.dpToPx(this, 5.0F);

			guideLayout = new GrayRelativeLayout(this);
			guideLayout.setHighlight(centerX, centerY, radius);
			guideLayout.setOnClickListener(new GuideClickListener(this));
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			DisplayMetrics dm = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(dm);
			// The guide image sits 10dp below the circle, right edges aligned: at density 2 the
			// top margin is 70 + 50 + 20 = 140, and on a 1080-pixel screen the right margin is
			// 1080 - 640 - 50 = 390.
			layoutParams.topMargin = centerY + radius
					+ ScreenUtils.dpToPx(this, 10.0F);
			layoutParams.rightMargin = dm.widthPixels - centerX - radius;
			ImageView img = new ImageView(this);
			img.setBackgroundResource(R.drawable.ic_guide_bbs);
			guideLayout.addView(img, layoutParams);
			LinearLayout.LayoutParams contentLayout = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			((ViewGroup) rootView.getParent()).addView(guideLayout,
					contentLayout);
		}

	}

	@Override
	public void onBackPressed() {
		// The first back press removes the overlay and clears the first-start flag, so the guide
		// does not return; a later press leaves the page.
		if (guideLayout != null) {
			((ViewGroup) rootView.getParent()).removeView(guideLayout);

			guideLayout = null;
			UserPrefs.getInstance().setBbsFirstStart(false);
		} else {
			super.onBackPressed();
		}
	};

	@Override
	public void onResume() {
		
		super.onResume();
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
		// The pictures' memory cache is cleared whenever this page stops, including while a child
		// page is on top.
		ViewUtils.clearCache(context, false);
	}

}
