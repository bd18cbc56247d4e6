/*
 * Shows another user's profile read-only: the avatar URL and name come from the launching intent,
 * while area, age, sex and the photo album are fetched by two requests. The callbacks of those
 * requests fill fields and post messages to a Handler, which updates the views. loadUserInfo runs
 * after super.onCreate and needs the views, uid, handler and display options to be set by then.
 * The layout also has rows for password, score and messages and edit arrows, which are hidden
 * here. Tapping an album cell opens GridImageZoomActivity in show-only mode with the whole list.
 */
package com.obdera.chinaacc.assistant.app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.app.adapter.ImageGridAdapter;
import com.obdera.chinaacc.assistant.app.request.PicUrlLoader;
import com.obdera.chinaacc.assistant.app.request.UserInfoRequest;
import com.obdera.chinaacc.assistant.app.entity.User;
import com.obdera.chinaacc.assistant.app.ui.base.AppBaseActivity;
import com.obdera.chinaacc.assistant.app.uploadimg.ImgUploadBean;
import com.obdera.chinaacc.assistant.widget.circle.CircleImageView;
import com.obdera.lib.util.StringUtils;
import com.obdera.lib.widget.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 学友资料
 */
public class FriendsInfoAct extends AppBaseActivity implements View.OnClickListener, PicUrlLoader.PicUrlCallback,
		UserInfoRequest.UserInfoCallback {
	private ImageButton backButton;
	private TextView cityView;
	private TextView sexView;
	private TextView ageView;
	private TextView nameView;
	private GridView pictureGrid;
	private CircleImageView photoView;
	private RelativeLayout pswRow;
	private RelativeLayout scoreRow;
	private RelativeLayout messageRow;
	private UserInfoRequest photoLoader;
	private PicUrlLoader userInfoLoader;
	private String headPicUrl;
	private Handler handler;
	/**
	 * 相册图片
	 */
	public List<ImgUploadBean> pictures;

	private Intent intent;
	private String uid;
	private String userName;
	private String province;
	private String district;
	private String sex;
	private String age;
	private ImageView sexArrow;
	private ImageView cityArrow;
	private ImageView ageArrow;
	private DisplayImageOptions displayOptions;
	private ImageLoadingListener loadingListener;
	private ImageGridAdapter pictureAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must follow super.onCreate because it reads photoView, the row views, uid, headPicUrl
		// and displayOptions, which have to be assigned already.
		loadUserInfo();

	}

	@Override
	protected void initData() {
		intent = getIntent();
		uid = intent.getStringExtra("uid");
		// An absent or empty uid shows a toast and finishes the activity. finish() only schedules
		// closing, so the rest of this method still runs.
		if (uid == null || uid.equals("")) {
			ToastUtil.showToast(context, "获取用户资料失败");
			finish();
		}
		headPicUrl = intent.getStringExtra("headPicUrl");
		userName = intent.getStringExtra("userName").trim();
		// The same default icon serves as stub and failure image. RGB_565 uses 2 bytes per pixel
		// instead of 4 for ARGB_8888, and the avatar is cached both in memory and on disk.
		displayOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.deafult_user_icon)
				.showImageOnFail(R.drawable.deafult_user_icon)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory().cacheOnDisc()
				.imageScaleType(ImageScaleType.EXACTLY).resetViewBeforeLoading().build();
		loadingListener = new FadeInImageListener();
	}

	/**
	 * 加载个人信息和相册
	 */
	private void loadUserInfo() {
		// The placeholder is set before the display call, which replaces it with the loaded
		// bitmap (at once when the avatar is in the memory cache).
		photoView.setImageDrawable(getResources().getDrawable(
				R.drawable.deafult_user_icon));// 设置加载图片;
		ImageLoader.getInstance().displayImage(headPicUrl, photoView,
				displayOptions,
				loadingListener);// 从网络加载头像，最先加载
		pswRow.setVisibility(View.GONE);// 修改密码选项
		scoreRow.setVisibility(View.GONE);// 成绩选项
		messageRow.setVisibility(View.GONE);// 消息选项
		sexArrow.setVisibility(View.GONE);
		cityArrow.setVisibility(View.GONE);
		ageArrow.setVisibility(View.GONE);
		// The two requests run independently and may finish in either order. Results from the
		// PicUrlLoader in userInfoLoader arrive in onLoaded, and results from the UserInfoRequest
		// in photoLoader arrive in onUserInfo. Each callback only posts a message, so the views
		// are changed on the handler's thread.
		userInfoLoader = new PicUrlLoader(context,
				uid, this);
		userInfoLoader.load();
		photoLoader = new UserInfoRequest(context, this,
				uid);
		photoLoader.requestUserInfo();

		backButton.setImageDrawable(getResources().getDrawable(
				R.drawable.btn_friend_info_back));
		nameView.setText(userName);// 名字
		// These placeholders stay until message 1 arrives, so they remain if the user-info request
		// never answers.
		cityView.setText("加载中...");
		ageView.setText("加载中...");
		sexView.setText("加载中...");
	}

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.personal_layout);
	}

	@Override
	protected void findViews() {
		backButton = (ImageButton) findViewById(R.id.back);

		nameView = (TextView) findViewById(R.id.user_name);
		photoView = (CircleImageView) findViewById(R.id.user_photo);
		pictureGrid = (GridView) findViewById(R.id.gv_picture);
		cityView = (TextView) findViewById(R.id.tv_city);
		sexView = (TextView) findViewById(R.id.tv_sex);
		ageView = (TextView) findViewById(R.id.tv_age);
		pswRow = (RelativeLayout) findViewById(R.id.rl_psw);
		scoreRow = (RelativeLayout) findViewById(R.id.rl_score);
		messageRow = (RelativeLayout) findViewById(R.id.ll_message);
		sexArrow = (ImageView) findViewById(R.id.sex_right);
		cityArrow = (ImageView) findViewById(R.id.city_right);
		ageArrow = (ImageView) findViewById(R.id.age_right);
	}

	@Override
	protected void setListeners() {
		backButton.setOnClickListener(this);
		pictureGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		pictureGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int position,
                                    long id) {
				// The guard ignores taps while pictures is still null and taps on any position
				// past the end of the list.
				if (position < getPictureCount()) {
					Intent intent = new Intent(context,
							GridImageZoomActivity.class);
					intent.putExtra("image_list",
							(Serializable) pictures);
					intent.putExtra("current_img_position", position);
					// isShow=true makes the zoom screen read image_list from the intent and hide
					// its delete button.
					intent.putExtra("isShow", true);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back: {
				finish();
				break;
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// The back key is consumed by returning true after finish(), so super's default
				// back handling is skipped.
				finish();
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void initHandler() {
		// The no-arg Handler binds to the looper of the thread that calls initHandler. Message 1
		// needs province, district, age and sex to be set, and onUserInfo assigns all four before
		// sending it.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1:// 更新用户信息
						// The city is shown only when both parts are non-empty. For example,
						// province "P" with an empty district gives "保密".
						if (!province.equals("") && !district.equals("")) {
							cityView.setText(province + " " + district);
						} else {
							cityView.setText("保密");
						}
						if (age.equals("")) {
							ageView.setText("保密");
						} else {
							ageView.setText(age);
						}
						// Only the exact values "男" and "女" are shown. Any other value, including
						// an empty string, becomes "保密".
						if (sex.equals("男")) {
							sexView.setText(sex);
						} else if (sex.equals("女")) {
							sexView.setText(sex);
						} else {
							sexView.setText("保密");
						}
						break;

					case 2:// 相册
						// The adapter is built once, around the list present at the first message
						// 2. A later onLoaded replaces the pictures field used by the click guard,
						// but not the list held by this adapter.
						if (pictureAdapter == null) {
							pictureAdapter = new ImageGridAdapter(
									context, pictures, true);
							pictureGrid.setAdapter(pictureAdapter);
						}
						break;

				}
			}
		};
	}

	@Override
	public void onUserInfo(User info) {
		if (!StringUtils.isEmpty(info.getArea())) {
			// The area is split on ";" into two parts, each part is split on ",", and index 1 of
			// each is taken. For "A,P;B,D" this gives province "P" and district "D". An empty area
			// sets both to "", which shows as "保密".
			String[] provinceAndDistrict = info.getArea().split(";");
			String[] provinceInfo = provinceAndDistrict[0].split(",");
			String[] districtInfo = provinceAndDistrict[1].split(",");
			province = provinceInfo[1];
			district = districtInfo[1];
		} else {
			province = "";
			district = "";
		}
		age = info.getAge();
		sex = info.getSex();
		handler.sendEmptyMessage(1);
	}

	@Override
	public void onLoaded(List<ImgUploadBean> pictures) {
		this.pictures = pictures;
		handler.sendEmptyMessage(2);
	}

	private int getPictureCount() {
		// A null list counts as zero, so taps on the grid before the album loads open nothing.
		return pictures == null ? 0 : pictures.size();
	}

	/**
	 * Fades the avatar in over 1000 ms the first time a given URI finishes loading in this
	 * process. Later loads of the same URI, for example from cache when the screen is reopened,
	 * appear without animation. The record is a static synchronized list, shared by every
	 * instance, that only grows.
	 */
	private static class FadeInImageListener extends SimpleImageLoadingListener {
		static final List<String> loadedUrls = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !loadedUrls.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 1000);
					loadedUrls.add(imageUri);
				}
			}
		}
	}
}
