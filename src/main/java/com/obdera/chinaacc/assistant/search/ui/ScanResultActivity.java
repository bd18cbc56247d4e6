/*
 * Shows the search result for a scanned book page, switching between a data view and a no-data
 * view according to hasData, which comes first from the intent and then from each query result.
 * Paging works in one direction: the neighbour buttons and the seek bar call requestPage, which
 * runs a ScanResultRequest, and queryCallback stores the new result and calls refreshView, which
 * redraws the page indicator. On the first start after layout, a dimmed guide overlay highlights
 * the next-page button until it is tapped or Back is pressed. The title's right button and the
 * photo dialog both lead to the ask screen, or to login first; photos pass through camera or
 * gallery, then cropping.
 */
package com.obdera.chinaacc.assistant.search.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.app.entity.PageExtra;
import com.obdera.chinaacc.assistant.app.settings.UserPrefs;
import com.obdera.chinaacc.assistant.app.util.PhotoPickDialog;
import com.obdera.chinaacc.assistant.app.util.ViewUtils;
import com.obdera.chinaacc.assistant.app.ui.CropAct;
import com.obdera.chinaacc.assistant.app.ui.LoginAct;
import com.obdera.chinaacc.assistant.app.ui.base.AppBaseActivity;
import com.obdera.chinaacc.assistant.search.bean.ScanFaq;
import com.obdera.chinaacc.assistant.search.bean.ScanResult;
import com.obdera.chinaacc.assistant.search.callback.ResultCallback;
import com.obdera.chinaacc.assistant.search.point.ScanResultRequest;
import com.obdera.chinaacc.assistant.search.view.ScanDataView;
import com.obdera.chinaacc.assistant.search.view.ScanNoDataView;
import com.obdera.chinaacc.assistant.widget.GrayRelativeLayout;
import com.obdera.chinaacc.assistant.widget.NumberSeekBar;
import com.obdera.frame.log.Logger;
import com.obdera.lib.widget.ToastUtil;

import java.io.File;

/**
 * 扫描结果页面
 */
public class ScanResultActivity extends AppBaseActivity {

	/**
	 * The guide overlay is added to and removed from this view's parent rather than rootView
	 * itself, so it covers the whole content area.
	 */
	private ViewGroup rootView;

	// 引导页
	private GrayRelativeLayout guideLayout;

	// 顶部标题栏
	private TextView titleText;
	private ImageView leftButton;
	private ImageView rightButton;

	// 两个占位容器
	private ViewGroup noDataContainer;
	private ViewGroup dataContainer;

	// 无内容页面
	private ScanNoDataView noDataView;

	private ScanDataView dataView;

	// 查询结果,可以为空
	private ScanResult scanResult;

	/**
	 * Spans only the current page and its neighbours; setLeftValue offsets its zero-based progress
	 * to a real page number.
	 */
	private NumberSeekBar pageSeekBar;
	private TextView leftPageText;
	private TextView rightPageText;
	private LinearLayout leftPageLayout;
	private LinearLayout rightPageLayout;
	private ImageView prePageButton;
	private ImageView nextPageButton;
	private RelativeLayout bottomLayout;
	/**
	 * Picks which container refreshView shows; set from the intent extra and then by every query
	 * result.
	 */
	private boolean hasData = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initLayout() {
		super.initLayout();
		setContentView(R.layout.activity_scan_result);
	}

	@Override
	protected void readIntentExtras() {
		super.readIntentExtras();
		// Without extras hasData stays false and scanResult stays null, so only the no-data
		// container is shown.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			hasData = bundle.getBoolean("hasData");
			scanResult = (ScanResult) bundle.getSerializable("scanResult");
		}
	}

	@Override
	protected void initViews() {

		super.initViews();
		rootView = (ViewGroup) findViewById(R.id.rootView);
		noDataContainer = (ViewGroup) findViewById(R.id.scan_no_data_container);
		dataContainer = (ViewGroup) findViewById(R.id.scan_data_container);
		titleText = (TextView) findViewById(R.id.tv_head_title);
		leftButton = (ImageView) findViewById(R.id.iv_head_left);
		rightButton = (ImageView) findViewById(R.id.iv_head_right);
		
		// init title bar
		initTitleBar(hasData);
		// The null checks keep a repeated initViews call from adding a second copy of either view
		// to its container.
		if (noDataView == null) {
			noDataView = new ScanNoDataView(this);
			noDataContainer.addView(noDataView.getView());
		}
		noDataContainer.setVisibility(View.GONE);
		if (dataView == null) {
			dataView = new ScanDataView(this);
			dataContainer.addView(dataView.getRootView());
		}
		bottomLayout = (RelativeLayout) findViewById(R.id.bottom_rl);
		bottomLayout.setVisibility(View.VISIBLE);
		pageSeekBar = (NumberSeekBar) findViewById(R.id.change_page);
		pageSeekBar.setTextSize(20);
		pageSeekBar.setTextColor(Color.WHITE);
		pageSeekBar.setPaddings(10, 10, 10, 10);
		pageSeekBar.setImagePadding(-10, -10);
		pageSeekBar.setTextPadding(0, -10);

		prePageButton = (ImageView) findViewById(R.id.pre_page);
		nextPageButton = (ImageView) findViewById(R.id.next_page);

		leftPageText = (TextView) findViewById(R.id.left_page);
		rightPageText = (TextView) findViewById(R.id.right_page);
		leftPageLayout = (LinearLayout) findViewById(R.id.left_ll);
		rightPageLayout = (LinearLayout) findViewById(R.id.right_ll);

		// init page indicator
		bottomLayout.setVisibility(View.VISIBLE);
		leftPageLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (scanResult != null) {
					// The value of getTotalCount() is treated as the current page here; on page 1
					// the candidate is 0, so the toast is shown and nothing is requested.
					int curPage = scanResult.getTotalCount() - 1;
					if (curPage <= 0) {
						ToastUtil.showToast(context, "当前已经是第一页了哦.");
						return;
					} else {
						requestPage(curPage + "");
					}
				}
			}
		});
		rightPageLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (scanResult != null) {
					// getPageIndex() serves as the last page; with current page 5 and
					// getPageIndex() 5 the candidate 6 exceeds it and only the toast appears.
					int curPage = scanResult.getTotalCount() + 1;
					if (curPage > scanResult.getPageIndex()) {
						ToastUtil.showToast(context, "当前已经是最后一页了哦.");
						return;
					} else {
						requestPage(curPage + "");
					}
				}
			}
		});
		pageSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				Logger.log("ScanResultAct", "onStopTrackingTouch");
				// Hides the number drawn above the thumb while dragging, then asks for the page
				// the bar reports through getBookPage().
				pageSeekBar.setIsDrawTopViwe(false);
				if (scanResult != null) {
					requestPage(pageSeekBar.getBookPage());
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				Logger.log("ScanResultAct", "onStartTrackingTouch");
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				Logger.log("ScanResultAct", "onProgressChanged");
				pageSeekBar.setIsDrawTopViwe(true);
			}
		});
	}

	/**
	 * Shows at most one page on each side of the current one. For getTotalCount() 3 and
	 * getPageIndex() 5: left 2, right 4, max 2, progress 1. For 1 and 5: left is clamped to 1,
	 * right 2, progress 0.
	 */
	private void updatePageIndicator() {
		int count = scanResult.getTotalCount();
		int max = scanResult.getPageIndex();
		int left = count - 1 <= 0 ? 1 : count - 1;
		int right = count + 1 > max ? max : count + 1;
		leftPageText.setText("" + left);
		rightPageText.setText("" + right);
		pageSeekBar.setMax(right - left);
		pageSeekBar.setLeftValue(left);
		pageSeekBar.setProgress(count - left);
		pageSeekBar.invalidate();
	}

	/* 切换的页面 */
	private void requestPage(String page) {
		// Asking for the page already shown returns at once, so no loading dialog or request
		// starts.
		if (page.equals(String.valueOf(scanResult.getTotalCount()))) {
			return;
		}
		// Created on first use and reused for later pages, always with the same queryCallback.
		if (queryTask == null) {
			queryTask = new ScanResultRequest(queryCallback);
		}
		// The page number is handed over through PageExtra.setToken before the request starts; the
		// book comes from ScanBookManager, not from this activity.
		PageExtra.setToken(page);
		showLoadingDialog(R.string.data_loading);
		// 设置要查询的书籍
		queryTask.setBookId(ScanBookManager.getInstance().getBook());
		queryTask.requestScanResult();
	}

	@SuppressLint("NewApi")
	private void initTitleBar(boolean hasResult) {
		Resources res = getResources();
		// 右侧按钮我要提问
		rightButton.setImageResource(R.drawable.title_btn_ask_selector);
		titleText.setText("查询结果");
		titleText.setTextColor(res.getColor(R.color.black));
		leftButton.setOnClickListener(this);
		leftButton.setVisibility(View.VISIBLE);
		ViewUtils.expandTouchArea(leftButton, 10, 10, 10, 10);

	}

	@Override
	protected void bindListeners() {
		rightButton.setOnClickListener(this);
		rightButton.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						// Removes itself first so the guide check runs on the first layout pass
						// only; waiting for layout gives nextPageButton a real screen position and
						// size for showGuide.
						rightButton.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						if (UserPrefs.getInstance().isScanResultFirstStart()) {
							showGuide();
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_head_left:
			finish();
			break;
		case R.id.iv_head_right:
			openScanFaqAsk();
			break;
		case R.id.cancel:
			dismissDialog();
			break;
		case R.id.take_photo:
			takePhoto();
			break;
		case R.id.take_img:
			pickFromGallery();
			break;
		}
	}

	PhotoPickDialog photoDialog;

	/**
	 * Not logged in, the same bundle goes to LoginAct with the ask screen's class under
	 * "classStr", so login can go on to it.
	 */
	public void openScanFaqAsk() {
		Bundle bundle = new Bundle();
		bundle.putString("faqType", "3");
		bundle.putString("askOrAgainAsk", "0");
		ScanFaq scanFaq = new ScanFaq();
		scanFaq.setBookName(ScanBookManager.getInstance().getBookName());
		bundle.putSerializable("scanFaq", scanFaq);
		if (PageExtra.isLoggedIn()) {
			Intent intent = new Intent(context, ScanFaqAskActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, LoginAct.class);
			intent.putExtra("classStr",
					ScanFaqAskActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	ScanResultRequest queryTask;
	/**
	 * Result code 0 carries a new ScanResult in obj; -1 and -2 both switch to the no-data view.
	 */
	private ResultCallback queryCallback = new ResultCallback() {
		@Override
		public void onResult(Message result) {
			// Runs for every result code; codes outside the switch only close the dialog and leave
			// the view as it was.
			dismissLoadingDialog();
			switch (result.what) {
			case -2:
				hasData = false;
				refreshView();
				break;
			case -1:
				hasData = false;
				refreshView();
				break;
			case 0:
				scanResult = (ScanResult) result.obj;
				hasData = true;
				refreshView();
				break;
			}
		}
	};

	@Override
	protected void onResume2() {
		super.onResume2();
		// Each resume reapplies the current hasData, so the view matches the last result or the
		// intent extras.
		refreshView();
	}

	private void refreshView() {
		if (hasData) {
			noDataContainer.setVisibility(View.GONE);
			dataContainer.setVisibility(View.VISIBLE);
			dataView.showResult(scanResult);
			updatePageIndicator();
		} else {
			noDataContainer.setVisibility(View.VISIBLE);
			dataContainer.setVisibility(View.GONE);
		}
	}

	private void showGuide() {
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// frame.top is taken as the status bar height because the overlay's coordinates start
		// below it while getLocationOnScreen counts from the screen top.
		final int statusBarHeight = frame.top;

		int[] location = new int[2];
		nextPageButton.getLocationOnScreen(location);

		// Example: button at screen y 1800, 80 px square, status bar 60, density 3: center y is
		// 1800 + 40 - 60 = 1780 and radius 40 + 30 = 70.
		final int highlightCenterX = location[0] + nextPageButton.getWidth() / 2;
		final int highlightCenterY = location[1] + nextPageButton.getHeight()
				/ 2 - statusBarHeight;
		final int highlightRadius = nextPageButton.getWidth() / 2
				+ dpToPx(10);

		// 新建蒙版
		guideLayout = new GrayRelativeLayout(this);
		guideLayout.setHighlight(highlightCenterX, highlightCenterY,
				highlightRadius);
		// A tap anywhere closes the overlay and clears the first-start flag, so the guide is not
		// shown again.
		guideLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ViewGroup) rootView.getParent()).removeView(guideLayout);
				guideLayout = null;
				UserPrefs.getInstance().setScanResultFirstStart(false);
			}
		});

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		ImageView imageView = new ImageView(this);
		imageView.setBackgroundResource(R.drawable.guide_scan_result);
		RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// Bottom margin is the distance from the screen bottom to the circle's top less the status
		// bar; right margin reaches the circle's left edge. With height 1920 and the example
		// above: 1920 - 1780 + 70 - 60 = 150, so the image ends above and left of the highlight.
		relativeParams.bottomMargin = displayMetrics.heightPixels
				- highlightCenterY + highlightRadius - statusBarHeight;
		relativeParams.rightMargin = displayMetrics.widthPixels
				- highlightCenterX + highlightRadius;

		guideLayout.addView(imageView, relativeParams);
		((ViewGroup) rootView.getParent()).addView(guideLayout, layoutParams);

	}

	public int dpToPx(float dp) {
		float scale = getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest: 10 dp at density 1.5 gives 15.5, cast
		// to 15; at density 3 it gives exactly 30.
		return (int) (scale * dp + 0.5f);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// 返回键点击时关掉引导页
		boolean ret = true;
		final int key = keyCode;
		switch (key) {
		// With no guide showing, this case falls through to default and Back is handled by the
		// superclass; with a guide it only closes the overlay and consumes the key.
		case KeyEvent.KEYCODE_BACK:
			if (guideLayout != null) {
				((ViewGroup) rootView.getParent()).removeView(guideLayout);
				guideLayout = null;
				UserPrefs.getInstance().setScanResultFirstStart(false);
				break;
			}
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	/**
	 * 显示选择图片弹窗
	 */
	public void showTakePhotoDialog() {
		// The dialog is built once and reused; its three buttons are wired on each show, and all
		// route to onClick.
		if (photoDialog == null) {
			photoDialog = new PhotoPickDialog(context, R.style.takePhotoDialog);
		}
		photoDialog.show();
		photoDialog.takePhotoView.setOnClickListener(this);
		photoDialog.takeImgView.setOnClickListener(this);
		photoDialog.cancelView.setOnClickListener(this);
	}

	File photoFile = null;

	private void takePhoto() {
		// The file name comes from the user id, so every capture uses the same path, and the
		// previous file is removed first.
		if (photoFile != null && photoFile.exists()) {
			ViewUtils.deleteFile((photoFile.getAbsolutePath()));
		}
		photoFile = new File(com.nostra13.universalimageloader.utils.StorageUtils.getCacheDirectory(context),
				PageExtra.getUid() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
		// Request code 0 is handled in onActivityResult, which hands the saved file to CropAct.
		startActivityForResult(intent, 0);
		dismissDialog();
	}

	private void pickFromGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		// Request code 1: onActivityResult passes the chosen image's URI on to CropAct.
		startActivityForResult(intent, 1);
		dismissDialog();
	}

	private void dismissDialog() {
		if (photoDialog != null && photoDialog.isShowing()) {
			photoDialog.dismiss();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes: 0 camera, 1 gallery, 8 crop; both first two start CropAct with code 8, so every
		// photo ends in askFromScanPhoto.
		switch (requestCode) {
		case 0:
			// Success is judged by the file existing, not by resultCode; when it is missing the
			// method returns without calling super.onActivityResult.
			if (photoFile != null && photoFile.exists()) {
				Intent intent = new Intent(context, CropAct.class);
				intent.putExtra("path", photoFile.getAbsolutePath());
				intent.putExtra("type", "camera");
				intent.putExtra("from", ScanFaqAskActivity.class);
				startActivityForResult(intent, 8);
			} else {
				return;
			}
			break;
		case 1:
			if (data != null) {
				Intent intent = new Intent(context, CropAct.class);
				intent.setData(data.getData());
				intent.putExtra("type", "local");
				intent.putExtra("from", ScanFaqAskActivity.class);
				startActivityForResult(intent, 8);
			}
			break;
		// After cropping, the camera file is deleted whichever path was taken; the ask screen
		// opens only when the crop returned data.
		case 8:
			if (photoFile != null && photoFile.exists()) {
				ViewUtils.deleteFile(photoFile.getAbsolutePath());
			}
			if (data != null) {
				askFromScanPhoto(data);
			}
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds the same bundle as openScanFaqAsk plus the isFromScanResultPhoto flag; data is only
	 * checked for null by the caller and none of it goes into the bundle.
	 */
	private void askFromScanPhoto(Intent data) {
		Bundle bundle = new Bundle();
		bundle.putString("faqType", "3");
		bundle.putString("askOrAgainAsk", "0");
		ScanFaq scanFaq = new ScanFaq();
		scanFaq.setBookName(ScanBookManager.getInstance().getBookName());
		bundle.putSerializable("scanFaq", scanFaq);
		bundle.putBoolean("isFromScanResultPhoto", true);
		if (PageExtra.isLoggedIn()) {
			Intent intent = new Intent(context, ScanFaqAskActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, LoginAct.class);
			intent.putExtra("classStr",
					ScanFaqAskActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
}
