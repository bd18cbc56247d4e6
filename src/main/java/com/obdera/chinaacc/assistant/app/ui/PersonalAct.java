package com.obdera.chinaacc.assistant.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.app.adapter.ImageGridAdapter;
import com.obdera.chinaacc.assistant.app.dao.LocalDataDao;
import com.obdera.chinaacc.assistant.app.dao.RegionDao;
import com.obdera.chinaacc.assistant.app.entity.Credits;
import com.obdera.chinaacc.assistant.app.entity.KeyValue;
import com.obdera.chinaacc.assistant.app.entity.TripleTag;
import com.obdera.chinaacc.assistant.app.entity.PageExtra;
import com.obdera.chinaacc.assistant.app.request.AddScoreRequest;
import com.obdera.chinaacc.assistant.app.request.PicUrlSaveRequest;
import com.obdera.chinaacc.assistant.app.settings.UserPrefs;
import com.obdera.chinaacc.assistant.app.ui.base.AppBaseActivity;
import com.obdera.chinaacc.assistant.app.uploadimg.ImgUploadBean;
import com.obdera.chinaacc.assistant.app.uploadimg.UploadListener;
import com.obdera.chinaacc.assistant.app.uploadimg.UploadService;
import com.obdera.chinaacc.assistant.app.util.AvatarCache;
import com.obdera.chinaacc.assistant.app.util.PhotoPickDialog;
import com.obdera.chinaacc.assistant.app.util.ScreenUtils;
import com.obdera.chinaacc.assistant.app.util.ViewUtils;
import com.obdera.chinaacc.assistant.huanxin.ui.ChatActivity;
import com.obdera.chinaacc.assistant.huanxin.ui.ChatAllHistoryActivity;
import com.obdera.chinaacc.assistant.widget.AgePickerPopup;
import com.obdera.chinaacc.assistant.widget.AreaPickerPopup;
import com.obdera.chinaacc.assistant.widget.GrayRelativeLayout;
import com.obdera.chinaacc.assistant.widget.GenderPickerPopup;
import com.obdera.chinaacc.assistant.widget.circle.CircleImageView;
import com.obdera.frame.config.AppConfig;
import com.obdera.frame.request.RequestLimiter;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.EncryptUtil;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.NetworkUtils;
import com.obdera.lib.util.StringUtils;
import com.obdera.lib.widget.ToastUtil;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * 个人中心界面
 */

public class PersonalAct extends AppBaseActivity implements
		UploadListener {

	LinearLayout rootView;

	// 年龄背景框
	private RelativeLayout ageLayout;

	// 性别背景框
	private RelativeLayout sexLayout;

	// 城市背景框
	private RelativeLayout cityLayout;

	// 修改密码背景框
	private RelativeLayout pswLayout;

	// 我的金币背景框
	private RelativeLayout scoreLayout;

	private RelativeLayout messageLayout;

	private TextView unreadCountView;

	private TextView messageCountView;

	// 显示金币数目
	private TextView pointView;

	// 账户名称
	private TextView userNameView;

	private TextView scoreView;

	// 返回
	private ImageButton backButton;

	private GridView pictureGrid;

	private GenderPickerPopup sexPopup;

	private AreaPickerPopup cityPopup;

	private AgePickerPopup agePopup;

	private UserPrefs userSession;

	private String ageText;

	private String sexText;

	private String pointText;

	public List<ImgUploadBean> imageList;

	public PicUrlSaveRequest.PicUrlSaveCallback syncCallback = new PersonalSyncCallback(this);

	Response.Listener<Bitmap> avatarListener = new AvatarBitmapListener(this);

	Response.ErrorListener avatarErrorListener = new AvatarErrorListener(this);

	Response.Listener<String> updateUserListener = new UserInfoUpdateListener(this);

	Response.ErrorListener updateUserErrorListener = new UserInfoUpdateErrorListener(this);

	// held here: the upload keeps its listener only weakly
	UploadListener avatarUploadListener = new AvatarUploadListener(this);

	PhotoPickDialog takePhotoDialog;

	// 界面跳转的Intent
	private Intent nextIntent;

	PersonalAct activity;

	private ImageGridAdapter imageAdapter;

	private Handler handler;

	// 本地图片
	private LocalDataDao imageDbHelper;

	// 上传服务
	UploadService uploadService;

	// 上传服务的connection
	private ServiceConnection uploadConnection;

	boolean needsSync = false;

	LocalDataDao imageDataManager;

	private PicUrlSaveRequest imageSyncTask;

	// 用户选名首字
	String firstName;

	// 用户选名尾字
	String lastName;

	CircleImageView userPhoto;

	Bitmap avatarBitmap;
	Bitmap croppedBitmap;
	File photoFile;
	PhotoPickDialog avatarDialog;

	// Guide view
	GrayRelativeLayout guideView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 新消息广播
		messageReceiver = new MessageReceiver();
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance()
				.getNewMessageBroadcastAction());
		intentFilter.setPriority(3);
		registerReceiver(messageReceiver, intentFilter);

		EMChat.getInstance().setAppInited();

		scheduleRefresh();

		bindUploadService();

		initUserInfo();

	}

	@Override
	protected void onStop() {
		super.onStop();
		if (needsSync) {
			imageDbHelper.close();
			syncPageData();
		}
	}

	public void syncPageData() {
		if (PageExtra.isLoggedIn()) {
			String sid = "1";
			String key = PageExtra.getUid() + sid;
			if (RequestLimiter.canRequest(30, key)) {
				final Credits periodicRecord = imageDataManager
						.getGoldTask(sid);
				if (periodicRecord != null
						&& NetworkUtils.isConnected(activity)) {
					new AddScoreRequest(activity, PageExtra.getUid(),
							PageExtra.getUserName(), key, periodicRecord, null).submitScore();
				}
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (userSession.isLoginFirstStartPersonalAct()) {
			showGuideView();
			userSession.setLoginFirstStartPersonalAct(false);
		}
		super.onWindowFocusChanged(hasFocus);
	}

	private void initUserInfo() {
		showLoadingMessage("正在加载,请稍候...");
		RegionDao loader = new RegionDao();
		final List<KeyValue> subjects = loader.getProvinces();
		HashMap<KeyValue, List<TripleTag>> chapters = new HashMap<KeyValue, List<TripleTag>>();
		for (KeyValue subject : subjects) {
			chapters.put(subject, loader.getCitiesByProvince(subject));
		}
		agePopup = new AgePickerPopup(activity, handler);
		sexPopup = new GenderPickerPopup(activity, handler);
		cityPopup = new AreaPickerPopup(activity, subjects, chapters,
				handler);

		userNameView.setText(userSession.getUserName());

		if (sexText.equals("男")) {
			sexView.setText(sexText);
		} else if (sexText.equals("女")) {
			sexView.setText(sexText);
		} else {
			sexView.setText("保密");
		}

		if (!firstName.equals("") && !lastName.equals("")) {
			cityView.setText(firstName + " " + lastName);
		} else {
			cityView.setText("保密");
		}

		if (!ageText.equals("0") && !ageText.equals("")) {
			ageView.setText(ageText);
		} else {
			ageView.setText("保密");
		}

		if (StringUtils.isEmpty(pointText) || "null".equals(pointText)
				|| pointText == null) {
			pointText = "0";
		}
		pointView.setText(pointText);

	}

	private MessageReceiver messageReceiver;

	@Override
	protected void onResume() {
		super.onResume();

		scheduleRefresh();

		refreshImages();

		// for chat
		refreshUnreadCount();

	}

	@Override
	protected void setLayout() {
		setContentView(R.layout.act_personal);
	}

	@Override
	protected void initHandler() {
		handler = new PersonalHandler(this);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		final List<ImgUploadBean> images = (List<ImgUploadBean>) intent
				.getSerializableExtra("image_list");
		if (images != null && !images.isEmpty()) {
			uploadImages(images);
		}
		super.onNewIntent(intent);
	}

	@Override
	protected void initData() {
		activity = this;

		// 测量屏幕宽高
		int[] size = ScreenUtils.getScreenSize(activity);
		Logger.debug("dmh",
				"Width::" + size[0] + " , Height::"
						+ size[1]);
		PageExtra.setScreenWidth(size[0]);
		PageExtra.setScreenHeight(size[1]);

		imageList = new ArrayList<ImgUploadBean>();

		imageDataManager = new LocalDataDao();

		userSession = UserPrefs.getInstance();

		ageText = userSession.getAge();

		lastName = userSession.getCityName();

		firstName = userSession.getProvinceName();

		sexText = userSession.getSex();

		pointText = imageDataManager.getCreditPoint(userSession.getUid());

		imageDbHelper = new LocalDataDao();

		imageSyncTask = new PicUrlSaveRequest(activity, PageExtra.getUid(), null);

	}

	TextView sexView;
	TextView cityView;
	TextView ageView;

	@Override
	protected void findViews() {
		rootView = (LinearLayout) findViewById(R.id.rootView);

		ageLayout = (RelativeLayout) findViewById(R.id.rl_age);

		cityLayout = (RelativeLayout) findViewById(R.id.rl_city);

		sexLayout = (RelativeLayout) findViewById(R.id.rl_sex);

		pswLayout = (RelativeLayout) findViewById(R.id.rl_psw);

		scoreLayout = (RelativeLayout) findViewById(R.id.rl_score);

		messageLayout = (RelativeLayout) findViewById(R.id.ll_message);

		ageView = (TextView) findViewById(R.id.tv_age);

		cityView = (TextView) findViewById(R.id.tv_city);

		sexView = (TextView) findViewById(R.id.tv_sex);

		pointView = (TextView) findViewById(R.id.tv_point);

		scoreView = (TextView) findViewById(R.id.tv_score);

		userNameView = (TextView) findViewById(R.id.user_name);

		backButton = (ImageButton) findViewById(R.id.back);

		pictureGrid = (GridView) findViewById(R.id.gv_picture);

		userPhoto = (CircleImageView) findViewById(R.id.user_photo);
		userPhoto.setOnClickListener(this);

		pictureGrid.setSelector(new ColorDrawable(0));

		unreadCountView = (TextView) findViewById(R.id.message_unread_count);
		messageCountView = (TextView) findViewById(R.id.message_count);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (agePopup.isShowing()) {
				agePopup.dismiss();
			} else if (sexPopup.isShowing()) {
				sexPopup.dismiss();
			} else if (cityPopup.isShowing()) {
				cityPopup.dismiss();
			} else {
				finish();
				activity.overridePendingTransition(R.anim.activity_anim,
						R.anim.push_bottom_out);
				flag = true;
			}
			break;

		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}

	@Override
	protected void bindListeners() {
		ageLayout.setOnClickListener(this);

		cityLayout.setOnClickListener(this);

		sexLayout.setOnClickListener(this);

		pswLayout.setOnClickListener(this);

		scoreLayout.setOnClickListener(this);

		messageLayout.setOnClickListener(this);

		backButton.setOnClickListener(this);

		pictureGrid.setOnItemClickListener(new PictureItemClickListener(this));
	}

	final int getImageCount() {

		return imageList == null ? 0 : imageList.size();
	}

	// 显示拍照对话框
	final void showTakePhotoDialog() {
		takePhotoDialog = new PhotoPickDialog(activity,
				R.style.takePhotoDialog);
		takePhotoDialog.show();
		takePhotoDialog.takePhotoView.setOnClickListener(new TakePhotoClickListener(this));

		takePhotoDialog.takeImgView.setOnClickListener(new PickPhotoClickListener(this));

		takePhotoDialog.cancelView.setOnClickListener(new CancelPhotoClickListener(this));
	}

	// 隐藏拍照对话框
	final void dismissTakePhotoDialog() {
		if (takePhotoDialog != null && takePhotoDialog.isShowing())
			takePhotoDialog.dismiss();
	}

	// 得到剩余的可以照照片的数量，最多8张
	final int getRemainingSlots() {
		int remain = 8 - imageList.size();
		return remain < 0 ? 0 : remain;
	}

	// 启动调起系统的拍照目录进行拍照
	File cameraFile = null;

	final void launchCamera() {
		photoFile = null;
		photoFile = new File(StorageUtils.getCacheDirectory(activity), String
				.valueOf(System
						.currentTimeMillis())
				+ ".jpg");
		final Intent intent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(photoFile));
		startActivityForResult(intent, 5);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Intent intent;
		switch (requestCode) {
		// camera,uploadAvatar
		case 1:
			if (cameraFile.exists()) {
				intent = new Intent(activity, CropAct.class);
				intent.putExtra("path", cameraFile.getAbsolutePath());
				intent.putExtra("type", "camera");
				intent.putExtra("from", PersonalAct.class);
				startActivityForResult(intent, 3);
			}
			break;
		// local images, uploadAvatar
		case 2:
			if (data != null) {
				intent = new Intent(activity, CropAct.class);
				intent.setData(data.getData());
				intent.putExtra("type", "local");
				intent.putExtra("from", PersonalAct.class);
				startActivityForResult(intent, 3);
			}
			break;
		// cropedImage, uploadAvatar
		case 3:
			if (cameraFile != null && cameraFile.exists())
				ViewUtils
						.deleteFile(cameraFile.getAbsolutePath());
			if (data != null) {
				handleCropResult(data);
			}
			break;

		case 5:// 通过相机得到的结果
			if (resultCode == RESULT_OK && imageList.size() < 8) {
				if (!TextUtils.isEmpty(photoFile.getPath())) {
					ImgUploadBean image = new ImgUploadBean();
					image.setImgId(String.valueOf(new Date().getTime()));
					image.setLocalUrl(photoFile.getPath());
					imageDataManager.saveUserShowImage(PageExtra.getUid(),
							image);

					uploadImage(image);
				}
			}
			break;
		default:
			break;
		}

	}

	// 上传多张图片
	public void uploadImages(List<ImgUploadBean> images) {
		if (NetworkUtils.isConnected(activity)) {
			if (images != null && uploadService != null && !images.isEmpty()) {
				Logger.debug("dmh", "多张开始上传");
				ImgUploadBean image = null;
				for (Iterator<ImgUploadBean> it = images.iterator(); it.hasNext();) {
					image = it.next();
					image.setState(ImgUploadBean.UploadState.UPLOADING);
					imageDataManager.saveUserShowImage(PageExtra.getUid(),
							image);
					uploadImage(image);
				}
			}
		} else {
			ToastUtil.show(activity, "操作失败，请检查您的网络连接");
		}
	}

	// 上传单张图片
	public void uploadImage(ImgUploadBean image) {
		if (NetworkUtils.isConnected(activity)) {
			if (image != null && uploadService != null) {
				Logger.debug("dmh", "单张开始上传");
				final ImgUploadBean img = new ImgUploadBean(image.getImgId(),
						image.getLocalUrl(), image.getLocalThumbnailUrl(),
						ImgUploadBean.UploadState.START_UPLOADING, activity);
				img.setImgId(image.getImgId());
				uploadService.obtainTask(img);
			}
		} else {
			ToastUtil.show(activity, "操作失败，请检查您的网络连接");
		}
	}

	public void refreshImages() {
		imageList = imageDataManager.getShowImages(PageExtra.getUid());
		Logger.debug("dmh",
				"showImages.size:::" + imageList.size());
		// 刚进入界面
		if (imageAdapter == null) {
			imageAdapter = new ImageGridAdapter(activity,imageList, false);
			pictureGrid.setAdapter(imageAdapter);
		} else {
			// 界面已打开
			imageAdapter.setImages(imageList);
		}
		dismissLoadingDialog();
	}

	// 图片上传状态回调
	@Override
	public void onImageUpdated(ImgUploadBean image) {
		Logger.info("dmh", "上传返回：："+image.toString());
		if (image != null) {
			switch (image.getState()) {
			case SUCCESS:
				Logger.info("dmh", "上传成功");
				imageDataManager.saveUserShowImage(PageExtra.getUid(), image);
				handler.sendEmptyMessage(1);
				break;
			case FAIL:
				Logger.debug("dmh", "上传失败");
				ToastUtil.show(getApplicationContext(), "图片上传失败，请重新上传。");
				imageDataManager.deleteShowImageByImgId(image.getImgId());
				handler.sendEmptyMessage(1);
				break;
			case WAIT_CONFIRM:
				Logger.info("dmh", "上传确认中");
				imageDataManager.saveUserShowImage(PageExtra.getUid(), image);
				break;
			default:
				break;
			}
		}
	}

	// 上传图片的服务的启动和绑定
	public void bindUploadService() {
		final Intent intent = new Intent(this, UploadService.class);
		startService(intent);
		uploadConnection = new UploadServiceConnection(this);
		bindService(intent, uploadConnection, BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		Logger.debug("dmh", "onDestroy");

		try {
			unregisterReceiver(messageReceiver);
			messageReceiver = null;
		} catch (Exception e) {
		}

		List<ImgUploadBean> imgList = imageDataManager.getPendingShowImages(PageExtra.getUid());
		if (imgList != null && !imgList.isEmpty()) {
			imageSyncTask.savePicUrls(imgList);
		}
		unbindService(uploadConnection);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			activity.overridePendingTransition(R.anim.activity_anim,
					R.anim.push_bottom_out);
			break;
		case R.id.user_photo:
			showAvatarDialog();
			break;
		// 点击修改性别
		case R.id.rl_sex:
			sexPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
			break;

		// 点击修改地址
		case R.id.rl_city:
			cityPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
			break;

		// 点击修改年龄
		case R.id.rl_age:
			agePopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
			break;

		// 点击金币数量
		case R.id.rl_score:
			nextIntent = new Intent(this, CreditsBoxAct.class);
			startActivity(nextIntent);
			break;

		case R.id.ll_message:
			if (chatServerOnline) {
			//发起会话的界面
			startActivity(new Intent(this, ChatAllHistoryActivity.class));
			}else{
				Toast.makeText(activity, "连接聊天服务器失败，请尝试重新登陆账号", 0).show();
			}
			break;
		case R.id.rl_psw:
			nextIntent = new Intent(this, ModifyPassWordAct.class);
			startActivity(nextIntent);
			break;
		case R.id.cancel:
			dismissAvatarDialog();
			break;
		case R.id.take_photo:
			takePhoto();
			break;
		case R.id.take_img:
			pickImage();
			break;
		default:
			break;
		}

	}

	private void showAvatarDialog() {
		avatarDialog = new PhotoPickDialog(activity,
				R.style.takePhotoDialog);
		avatarDialog.show();
		avatarDialog.takePhotoView.setOnClickListener(this);
		avatarDialog.takeImgView.setOnClickListener(this);
		avatarDialog.cancelView.setOnClickListener(this);
	}

	// 刷新界面
	final void scheduleRefresh() {
		handler.postDelayed(new AvatarRefreshRunnable(this), 0L);
	}

	// 处理CropAct返回的头像数据,准备显示和上传
	private void handleCropResult(Intent data) {
		croppedBitmap = AvatarCache.getInstance().getBitmap(
				PersonalAct.class.toString(),
				activity);
		avatarBitmap = croppedBitmap;
		AvatarCache.getInstance().saveBitmap(PageExtra.getUid(),
				croppedBitmap, activity);
		AvatarCache.getInstance().remove(
				PersonalAct.class.toString(), activity);
		uploadCroppedImage();
	}

	// 上传截取出来的头像
	private void uploadCroppedImage() {
		if (NetworkUtils.isConnected(activity)) {
			String fileName = AvatarCache.getInstance()
					.getCacheFile(PageExtra.getUid(), activity).toString();
			uploadService.obtainTask(new ImgUploadBean(PageExtra.getUid(), fileName, fileName,
					ImgUploadBean.UploadState.START_UPLOADING, avatarUploadListener));
		} else {
			ToastUtil.show(
					activity,
					"当前网络不可用 请检查您的网络连接");
		}
	}

	// 构建上传头像URL
	public String buildUpdateUserUrl() {
		final Properties setting = AppConfig.getInstance().getProperties();
		final String time = DateUtils
				.format(new Date());
		final Map<String, String> params = new HashMap<String, String>();
		if (TextUtils.isEmpty(setting.getProperty("platformsource"))) {

		}
		final String uid = PageExtra.getUid();
		final String key = setting
				.getProperty("personal_key");
		params.put("pkey", EncryptUtil.encrypt(uid + imageUrl + time + key));
		params.put("time", time);
		params.put("uid", uid);
		params.put("imgurl", imageUrl);
		return appendParams(setting.getProperty("memberapi")
				+ "/mobile/member/updteUserInfo.shtm", params);
	}

	public String appendParams(String href, Map<String, String> params) {
		if (href == null || params == null) {
			return href;
		}

		final Uri uri = Uri.parse(href);
		final Uri.Builder builder = uri.buildUpon();

		for (Map.Entry<String, String> entry : params.entrySet()) {
			builder.appendQueryParameter((String) entry.getKey(),
					(String) entry.getValue());
		}
		href = builder.toString();
		return href;
	}

	String imageUrl = "";

	private void takePhoto() {
		if (cameraFile != null && cameraFile.exists())
			ViewUtils
					.deleteFile(cameraFile.getAbsolutePath());
		cameraFile = new File(StorageUtils.getCacheDirectory(activity),
				PageExtra.getUid() + ".jpg");
		final Intent intent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(cameraFile));
		startActivityForResult(intent, 1);
		dismissAvatarDialog();
	}

	private void pickImage() {
		final Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, 2);
		dismissAvatarDialog();
	}
	
	private void dismissAvatarDialog() {
		if (avatarDialog != null && avatarDialog.isShowing()) {
			avatarDialog.dismiss();
		}
	}

	/**
	 * 显示引导页
	 */
	private void showGuideView() {
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;

		int[] location = new int[2];
		scoreView.getLocationOnScreen(location);
		int x = location[0] + scoreView.getWidth() / 2;
		int y = location[1] + scoreView.getHeight() / 2 - statusBarHeight;
		int radius = scoreView.getWidth() / 2 + dpToPx(5);

		guideView = new GrayRelativeLayout(this);
		guideView.setHighlight(x, y, radius);
		guideView.setOnClickListener(new GuideClickListener(this));
		ViewGroup.LayoutParams generalParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		ImageView tipIcon = new ImageView(this);
		tipIcon.setBackgroundResource(R.drawable.guide_personal_icon);
		RelativeLayout.LayoutParams tipParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		tipParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		tipParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		tipParams.bottomMargin = dm.heightPixels - y;
				
		Logger.verbose("", "------------  showGuideView ------------");
		guideView.addView(tipIcon, tipParams);
		((ViewGroup) rootView.getParent()).addView(guideView, generalParams);
	}

	public int dpToPx(float dp) {
		float density = getResources().getDisplayMetrics().density;
		int px = (int) (dp * density + 0.5f);
		return px;
	}

	/**
	 * 获取有消息的会话列表
	 */
	private List<EMConversation> getConversationsWithMessages() {
		Hashtable<String, EMConversation> con = EMChatManager.getInstance()
				.getAllConversations();
		List<EMConversation> sortList = new ArrayList<EMConversation>();
		for (EMConversation conversation : con.values()) {
			if (conversation.getAllMessages().size() != 0) {
				sortList.add(conversation);
			}
		}
		return sortList;
	}

	private void removeConversationMessage(String msgId) {
		Collection<EMConversation> conversations = EMChatManager.getInstance()
				.getAllConversations().values();
		for (EMConversation conversation : conversations) {
			if (conversation.getAllMessages().size() != 0) {
				conversation.removeMessage(msgId);
			}
		}
	}

	private boolean chatServerOnline = true;

	/**
	 * 刷新未读消息数
	 */
	private void refreshUnreadCount() {
		int unread = 0;
		int allCount = 0;
		try {
			List<EMConversation> conversationList = getConversationsWithMessages();
			if (conversationList != null && conversationList.size() > 0) {
				for (EMConversation conversation : conversationList) {
					allCount += conversation.getMsgCount();
					unread += conversation.getUnreadMsgCount();
				}
			}

		} catch (Exception e) {
			Logger.debug(TAG, e.toString());
			chatServerOnline = false;
		}
		// 消息数量
		messageCountView.setText("(共" + allCount + "条" + ")");
		// 未读消息
		unreadCountView.setText(unread
				+ "条未读");
	}

	/**
	 * 消息广播接收者
	 */
	private class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String username = intent.getStringExtra("from");
			String msgid = intent.getStringExtra("msgid");

			EMMessage message = EMChatManager.getInstance().getMessage(msgid);

			// 消息不属于当前打开的聊天界面时，由本页处理并终结广播
			if (ChatActivity.currentInstance == null
					|| (message.getChatType() == EMMessage.ChatType.GroupChat
							? !message.getTo().equals(ChatActivity.currentInstance.getChatId())
							: !username.equals(ChatActivity.currentInstance.getChatId()))) {
				abortBroadcast();
				if (!UserPrefs.getInstance().isChatMessageSwitch()) {

					// 删除消息
					removeConversationMessage(message.getMsgId());

				} else {
					showNewMessageNotification(message);

					refreshUnreadCount();
				}

			}

		}
	}
}
