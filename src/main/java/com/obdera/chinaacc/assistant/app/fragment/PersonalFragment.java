package com.obdera.chinaacc.assistant.app.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.view.ViewGroup.LayoutParams;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.AdapterView;
import android.widget.GridView;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.lib.util.StringUtils;
import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.app.dao.LocalDataDao;
import com.obdera.chinaacc.assistant.app.entity.PageExtra;
import com.obdera.chinaacc.assistant.app.entity.User;
import com.obdera.chinaacc.assistant.app.adapter.ImageGridAdapter;
import com.obdera.chinaacc.assistant.app.request.PicUrlSaveRequest;
import com.obdera.chinaacc.assistant.app.ui.CreditsBoxAct;
import com.obdera.chinaacc.assistant.app.ui.GridImageArrangeActivity;
import com.obdera.chinaacc.assistant.app.ui.GridImageZoomActivity;
import com.obdera.chinaacc.assistant.app.uploadimg.ImgUploadBean;
import com.obdera.chinaacc.assistant.app.uploadimg.UploadListener;
import com.obdera.chinaacc.assistant.app.uploadimg.UploadService;
import com.obdera.chinaacc.assistant.app.ui.ModifyPassWordAct;
import com.obdera.chinaacc.assistant.app.ui.PersonalAct;
import com.obdera.chinaacc.assistant.app.util.AvatarCache;
import com.obdera.chinaacc.assistant.app.util.ScreenUtils;
import com.obdera.chinaacc.assistant.app.ui.MainAct;
import com.obdera.chinaacc.assistant.widget.GrayRelativeLayout;
import com.obdera.chinaacc.assistant.app.ui.SettingAct;
import com.obdera.chinaacc.assistant.app.ui.UserInfoActivity;
import com.obdera.chinaacc.assistant.app.settings.UserPrefs;
import com.obdera.chinaacc.assistant.huanxin.ui.ChatAllHistoryActivity;
import com.obdera.chinaacc.assistant.jpush.status.JPushStatus;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * “我”：头像、用户名、金币、个人资料，以及个人资料、金币宝箱、聊天记录、修改密码、设置的入口
 */
@SuppressLint("ValidFragment")
public class PersonalFragment extends Fragment implements View.OnClickListener, UploadListener {

	private Context context;
	private View rootView;
	private TextView userNameView;
	private TextView scoreView;
	private TextView ageView, sexView, cityView;
	private ImageView avatarView;
	private TextView unreadCountView;
	private View settingBadge;
	// 照片墙：本地记录的图片、上传服务、上传服务绑定前选好的图片
	private LocalDataDao imageStore = new LocalDataDao();
	private List<ImgUploadBean> images = new ArrayList<ImgUploadBean>();
	private ImageGridAdapter imageAdapter;
	private UploadService uploadService;
	private List<ImgUploadBean> waitingImages = new ArrayList<ImgUploadBean>();
	private ServiceConnection uploadConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			uploadService = ((UploadService.UploadBinder) binder).getService();
			uploadImages(waitingImages);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			uploadService = null;
		}
	};

	@SuppressLint("ValidFragment")
	public PersonalFragment(Context context) {
		this.context = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.act_personal, container, false);
		rootView.findViewById(R.id.back).setVisibility(View.GONE);
		userNameView = (TextView) rootView.findViewById(R.id.user_name);
		scoreView = (TextView) rootView.findViewById(R.id.tv_point);
		ageView = (TextView) rootView.findViewById(R.id.tv_age);
		sexView = (TextView) rootView.findViewById(R.id.tv_sex);
		cityView = (TextView) rootView.findViewById(R.id.tv_city);
		unreadCountView = (TextView) rootView.findViewById(R.id.message_unread_count);
		settingBadge = rootView.findViewById(R.id.setting_has_msg);
		GridView pictureGrid = (GridView) rootView.findViewById(R.id.gv_picture);
		imageAdapter = new ImageGridAdapter(context, images, false);
		pictureGrid.setAdapter(imageAdapter);
		pictureGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 点已有的图片放大查看，点其余格子从相册添加，最多 8 张
				if (position < images.size()) {
					startActivity(new Intent(context, GridImageZoomActivity.class).putExtra("current_img_position", position));
				} else if (images.size() < 8) {
					startActivity(new Intent(context, GridImageArrangeActivity.class).putExtra("can_add_image_size", 8 - images.size()));
				}
			}
		});
		Intent service = new Intent(context, UploadService.class);
		context.startService(service);
		context.bindService(service, uploadConnection, Context.BIND_AUTO_CREATE);
		avatarView = (ImageView) rootView.findViewById(R.id.user_photo);
		for (int id : new int[] { R.id.rl_score, R.id.ll_message, R.id.rl_psw, R.id.rl_setting, R.id.rl_age,
				R.id.rl_sex, R.id.rl_city, R.id.user_photo }) {
			rootView.findViewById(id).setOnClickListener(this);
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		User user = new LocalDataDao().getUser(PageExtra.getUid());
		userNameView.setText(user == null ? PageExtra.getUserName() : user.getQq());
		String coins = new LocalDataDao().getCreditPoint(PageExtra.getUid());
		scoreView.setText(coins == null || "".equals(coins) || "null".equals(coins) ? "0" : coins);
		// the profile as the profile screen shows it
		UserPrefs prefs = UserPrefs.getInstance();
		String sex = prefs.getSex(), age = prefs.getAge();
		sexView.setText("男".equals(sex) || "女".equals(sex) ? sex : "保密");
		ageView.setText("".equals(age) || "0".equals(age) ? "保密" : age);
		cityView.setText("".equals(prefs.getProvinceName()) || "".equals(prefs.getCityName()) ? "保密"
				: prefs.getProvinceName() + " " + prefs.getCityName());
		updateSettingBadge();
		updateUnreadCount();
		refreshImages();
		Bitmap avatar = AvatarCache.getInstance().getBitmap(PageExtra.getUid(), context);
		String avatarUrl = UserPrefs.getInstance().getImageUrl(PageExtra.getUid());
		if (avatar != null) {
			avatarView.setImageBitmap(avatar);
		} else if (!StringUtils.isEmpty(avatarUrl)) {
			// 本机没有缓存时按头像地址下载，与个人资料页相同
			BaseApplication.getInstance().addToRequestQueue(new ImageRequest(avatarUrl, new Response.Listener<Bitmap>() {
				@Override
				public void onResponse(Bitmap bitmap) {
					AvatarCache.getInstance().saveBitmap(PageExtra.getUid(), bitmap, context);
					avatarView.setImageBitmap(bitmap);
				}
			}, 0, 0, Bitmap.Config.RGB_565, null));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		context.unbindService(uploadConnection);
	}

	private void refreshImages() {
		images = imageStore.getShowImages(PageExtra.getUid());
		imageAdapter.setImages(images);
	}

	/** 页面已创建 */
	public boolean beforeInit() {
		return rootView != null;
	}

	public boolean isFragmentVisible() {
		return isVisible();
	}

	/** 切回本页时刷新聊天未读数（隐藏时到达的消息） */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			updateUnreadCount();
		}
	}

	/** 第一次进入时的引导：圈出金币，点一下关闭 */
	public void showGuideView() {
		int[] location = new int[2];
		scoreView.getLocationOnScreen(location);
		final GrayRelativeLayout guide = new GrayRelativeLayout(context);
		guide.setHighlight(location[0] + scoreView.getWidth() / 2, location[1] + scoreView.getHeight() / 2,
				scoreView.getWidth() / 2 + ScreenUtils.dpToPx(context, 5));
		ImageView tip = new ImageView(context);
		tip.setBackgroundResource(R.drawable.guide_personal_icon);
		RelativeLayout.LayoutParams tipParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tipParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		tipParams.topMargin = location[1] + scoreView.getHeight();
		guide.addView(tip, tipParams);
		guide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ViewGroup) guide.getParent()).removeView(guide);
			}
		});
		((ViewGroup) ((MainAct) context).rootView.getParent()).addView(guide,
				new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** 选好的图片记入照片墙并上传；上传服务还没绑定时先留着，绑定后再传 */
	public void uploadImages(List<ImgUploadBean> selected) {
		if (uploadService == null) {
			waitingImages.addAll(selected);
			return;
		}
		for (ImgUploadBean image : new ArrayList<ImgUploadBean>(selected)) {
			image.setState(ImgUploadBean.UploadState.UPLOADING);
			imageStore.saveUserShowImage(PageExtra.getUid(), image);
			uploadService.obtainTask(new ImgUploadBean(image.getFileName(), image.getLocalUrl(),
					image.getLocalThumbnailUrl(), ImgUploadBean.UploadState.START_UPLOADING, this));
		}
		waitingImages.clear();
	}

	/** 已上传、地址还没保存到服务器的图片，保存它们的地址 */
	public void retryPendingUploads() {
		List<ImgUploadBean> pending = imageStore.getPendingShowImages(PageExtra.getUid());
		if (!pending.isEmpty()) {
			new PicUrlSaveRequest(context, PageExtra.getUid(), null).savePicUrls(pending);
		}
	}

	/** 上传进度：成功后记下地址并把这张的地址保存到服务器，失败时从照片墙去掉 */
	@Override
	public void onImageUpdated(final ImgUploadBean image) {
		switch (image.getState()) {
		case SUCCESS:
		case WAIT_CONFIRM:
			imageStore.saveUserShowImage(PageExtra.getUid(), image);
			break;
		case FAIL:
			imageStore.deleteShowImageByImageId(image.getFileName());
			break;
		default:
			return;
		}
		final ImgUploadBean.UploadState state = image.getState();
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (state == ImgUploadBean.UploadState.SUCCESS) {
					new PicUrlSaveRequest(context, PageExtra.getUid(), null).savePicUrls(Arrays.asList(image));
				} else if (state == ImgUploadBean.UploadState.FAIL) {
					com.obdera.lib.widget.ToastUtil.show(context, "图片上传失败，请重新上传。");
				}
				refreshImages();
			}
		});
	}

	/** 有未读推送消息时在设置入口显示红点 */
	public void updateSettingBadge() {
		if (settingBadge != null) {
			settingBadge.setVisibility(JPushStatus.getUnreadCount(context) > 0 ? View.VISIBLE : View.GONE);
		}
	}

	/** 聊天的未读消息数 */
	public void updateUnreadCount() {
		if (unreadCountView == null) {
			return;
		}
		int unread = 0;
		for (EMConversation c : EMChatManager.getInstance().getAllConversations().values()) {
			unread += c.getUnreadMsgCount();
		}
		unreadCountView.setText(String.valueOf(unread));
		unreadCountView.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		Class<?> target = null;
		switch (v.getId()) {
		case R.id.rl_score:
			target = CreditsBoxAct.class;
			break;
		case R.id.ll_message:
			target = ChatAllHistoryActivity.class;
			break;
		case R.id.rl_psw:
			target = ModifyPassWordAct.class;
			break;
		case R.id.rl_setting:
			target = SettingAct.class;
			break;
		case R.id.rl_age:
		case R.id.rl_sex:
		case R.id.rl_city:
			target = UserInfoActivity.class;
			break;
		case R.id.user_photo:
			// 换头像（拍照或相册、裁剪、上传）在个人中心页完成
			target = PersonalAct.class;
			break;
		default:
			break;
		}
		if (target != null) {
			startActivity(new Intent(context, target));
		}
	}
}
