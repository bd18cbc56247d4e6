package com.obdera.chinaacc.assistant.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.app.settings.UserPrefs;
import com.obdera.chinaacc.assistant.app.dao.LocalDataDao;
import com.obdera.chinaacc.assistant.app.request.AddScoreRequest;
import com.obdera.chinaacc.assistant.app.entity.Book;
import com.obdera.chinaacc.assistant.app.entity.PageExtra;
import com.obdera.chinaacc.assistant.app.entity.Credits;
import com.obdera.chinaacc.assistant.app.entity.User;
import com.obdera.chinaacc.assistant.app.util.ToastUtil;
import com.obdera.chinaacc.assistant.app.util.AvatarCache;
import com.obdera.chinaacc.assistant.app.ui.base.AppBaseActivity;
import com.obdera.chinaacc.assistant.app.view.BookGallery;
import com.obdera.chinaacc.assistant.faq.prefs.FaqPrefs;
import com.obdera.chinaacc.assistant.faq.ui.FaqListAct;
import com.obdera.chinaacc.assistant.faqbbs.ui.FaqBbsListAct;
import com.obdera.chinaacc.assistant.faqbbs.ui.FiltrationAct;
import com.obdera.chinaacc.assistant.huanxin.ui.ChatActivity;
import com.obdera.chinaacc.assistant.jpush.JPushHistoryContentProvider;
import com.obdera.chinaacc.assistant.jpush.status.JPushStatus;
import com.obdera.chinaacc.assistant.widget.GrayRelativeLayout;
import com.obdera.chinaacc.assistant.widget.dialog.AlertDialogBuilder;
import com.obdera.chinaacc.assistant.widget.dialog.AnimationType;
import com.obdera.chinaacc.assistant.widget.circle.CircleImageView;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.request.RequestLimiter;
import com.obdera.frame.log.Logger;
import com.obdera.frame.jpush.history.HistoryObserver;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.NetworkUtils;
import com.obdera.lib.util.StringUtils;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

/**
 * 主界面
 * 
 * 
 */
public class HomeActivity extends AppBaseActivity implements
		View.OnClickListener {

	public View rootView;// 整体布局

	CircleImageView userPhoto;// 头像
	private TextView userNameView;// 个人用户名
	private TextView userScoreView;// 金币数
	private TextView userInfoView;// 提示登入
	private ImageView settingButton;// 设置
	private ImageView settingMsgDot;// 设置红点
	private TextView chatMsgCountView;// 聊吧未读消息
	private TextView faqUnreadCountView;// 提问未读消息

	private LocalDataDao userService;
	GrayRelativeLayout guideOverlay;

	Bitmap defaultAvatar;
	Bitmap avatarBitmap;
	BookGallery homeContentView = null;

	private TextView faqImgView;
	private TextView faqBbsView;
	private TextView xuebaImgView;

	private ViewGroup contentContainer;

	private HistoryObserver historyObserver;
	MessageReceiver messageReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 添加推送历史记录监听
		historyObserver = new HistoryObserver(handler);
		getContentResolver().registerContentObserver(JPushHistoryContentProvider.historyUri, true,
				historyObserver);
		messageReceiver = new MessageReceiver();
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		intentFilter.setPriority(2);
		registerReceiver(messageReceiver, intentFilter);
		// 通知sdk，UI 已经初始化完毕，注册了相应的receiver和listener, 可以接受broadcast了
		EMChat.getInstance().setAppInited();
		homeContentView.loadBooks();
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			refreshSettingMsgDot();
			updateChatBadge();
		};
	};

	final void refreshSettingMsgDot() {
		if (JPushStatus.getUnreadCount(activity) > 0) {
			settingMsgDot.setVisibility(View.VISIBLE);
		} else {
			settingMsgDot.setVisibility(View.GONE);
		}
	}

	@Override
	protected void setContentLayout() {
		this.setContentView(R.layout.activity_home);
	}

	@Override
	protected void initData() {
		super.initData();
		if (userService == null) {
			userService = new LocalDataDao();
		}
	}

	private boolean loggedIn = false;

	protected void onRestart() {
		super.onRestart();
		// 如果用户登录状态改变，则重新加载课程列表
		if (PageExtra.isLoggedIn() != loggedIn) {
			homeContentView.loadBooks();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		this.homeContentView.loadBooks();
	}

	@Override
	protected void onResume() {
		if (PageExtra.isLoggedIn()) {
			currentUser = userService.getUser(PageExtra.getUid());
			this.loggedIn = true;
		} else {
			this.loggedIn = false;
			currentUser = null;
		}
		refreshUserInfo();
		// 刷新易聊badge
		updateChatBadge();
		// 发送日志请求
		maybeSendDailyRequest();
		if (ModelApplication.initialized) {
			this.homeContentView.loadBooks();
			ModelApplication.initialized = false;
		}
		updateFaqBadge();
		super.onResume();
	}

	public void maybeSendDailyRequest() {
		// 间隔达到3600后才发送日志
		long last = UserPrefs.getInstance().getLastLogInterval(DateUtils.format(new Date()));
		if (last < 3600)
			return;
		if (PageExtra.isLoggedIn()) {
			String key = PageExtra.getUid() + "3";
			boolean canSend = RequestLimiter.canRequest(1, key);
			if (canSend) {
				Credits record = userService.getGoldTask("3");
				if (record != null && NetworkUtils.isNetworkAvailable(activity)) {
					AddScoreRequest sendTask = new AddScoreRequest(activity,
							PageExtra.getUid(), PageExtra.getUserName(), key, record,
							null);
					sendTask.submitScore();
				}
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// 显示程序的引导页
		if (hasFocus) {
			if (PageExtra.isLoggedIn()) {
				if (UserPrefs.getInstance().isHomeFirstStart()) {
					showGuideOverlay();
				}
			}
		}
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void findViews() {
		rootView = findViewById(R.id.rootView);
		userPhoto = (CircleImageView) findViewById(R.id.user_photo);
		userNameView = (TextView) findViewById(R.id.user_name);
		userScoreView = (TextView) findViewById(R.id.user_jifen);
		userInfoView = (TextView) findViewById(R.id.user_info);
		settingButton = (ImageView) findViewById(R.id.setting_set);
		settingMsgDot = (ImageView) findViewById(R.id.setting_has_msg);
		chatMsgCountView = (TextView) findViewById(R.id.chat_msg_count);
		faqUnreadCountView = (TextView) findViewById(R.id.faq_unread_isanswer_count);
		defaultAvatar = BitmapFactory.decodeResource(getResources(),
				R.drawable.deafult_user_icon);
		avatarBitmap = defaultAvatar;

		faqImgView = (TextView) findViewById(R.id.faq_img);
		faqBbsView = (TextView) findViewById(R.id.faq_bbs);
		xuebaImgView = (TextView) findViewById(R.id.xueba_img);

		contentContainer = (ViewGroup) findViewById(R.id.content_home_lay);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
				android.widget.FrameLayout.LayoutParams.WRAP_CONTENT);
		if (homeContentView == null) {
			homeContentView = new BookGallery(this);
			contentContainer.addView(homeContentView.getRootView(), params);
		}
	}

	// 刷新提问未读数
	public void updateFaqBadge() {
		// 获取已回答的提问总数

		String faq_all_answer_count = FaqPrefs.get(this.activity
				.getApplicationContext(), "faq_all_answer_count");

		int faqUnread = Integer.parseInt(faq_all_answer_count);
		if (faqUnread > 0) {
			if (faqUnread > 99) {
				faqUnreadCountView.setText(String.valueOf("99+"));
			} else {
				faqUnreadCountView.setText(String.valueOf(faqUnread));
			}
			faqUnreadCountView.setVisibility(View.VISIBLE);
		} else {
			faqUnreadCountView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void setListeners() {
		faqImgView.setOnClickListener(this);
		faqBbsView.setOnClickListener(this);
		xuebaImgView.setOnClickListener(this);
		userPhoto.setOnClickListener(this);
		settingButton.setOnClickListener(this);
		userInfoView.setOnClickListener(this);
	}

	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.user_photo:
			if (PageExtra.isLoggedIn()) {
				Intent i = new Intent(this, PersonalAct.class);
				startActivity(i);
				activity.overridePendingTransition(R.anim.push_bottom_in, R.anim.activity_anim);

			} else {
				startActivity(new Intent(this, LoginAct.class));
			}

			break;
		case R.id.user_info:
			startActivity(new Intent(this, LoginAct.class));
			break;
		case R.id.setting_set:
			Intent si = new Intent(this, SettingAct.class);
			startActivity(si);
			break;
		case R.id.faq_img:
			if (PageExtra.isLoggedIn()) {
				PageExtra.setFaqExtra("");
				startActivity(new Intent(this, FaqListAct.class));
			} else {
				Intent intent = new Intent(this, LoginAct.class);
				intent.putExtra("classStr", FaqListAct.class);
				startActivity(intent);
			}
			break;
		case R.id.faq_bbs:
			if (NetworkUtils.isNetworkAvailable(activity)) {
				Book major = modelApp
						.getStudyProfile();
				if (!"".equals(UserPrefs.getInstance().getFiltrationMajor(
						PageExtra.getUid()))) {
					Intent intent = new Intent(this, FaqBbsListAct.class);
					intent.putExtra("majorID", UserPrefs.getInstance()
							.getFiltrationMajor(PageExtra.getUid()));
					intent.putExtra("subjectID", UserPrefs.getInstance()
							.getFiltrationCourse(PageExtra.getUid()));
					intent.putExtra("chapterNum", UserPrefs.getInstance()
							.getFiltrationChapter(PageExtra.getUid()));
					startActivity(intent);
				} else if (major != null) {
					// 跳到帖子列表
					Intent intent = new Intent(this, FaqBbsListAct.class);
					intent.putExtra("majorID", major.getBookOfMajorId());
					intent.putExtra("subjectID", "");
					intent.putExtra("chapterNum", "");
					startActivity(intent);

				} else {
					Intent intent = new Intent(this, FiltrationAct.class);
					startActivity(intent);
				}
			}

			else {

				if (!"".equals(UserPrefs.getInstance().getFiltrationContent(
						PageExtra.getUid()))) {
					Intent intent = new Intent(this, FaqBbsListAct.class);
					intent.putExtra("majorID", UserPrefs.getInstance()
							.getFiltrationMajor(PageExtra.getUid()));
					intent.putExtra("subjectID", UserPrefs.getInstance()
							.getFiltrationCourse(PageExtra.getUid()));
					intent.putExtra("chapterNum", UserPrefs.getInstance()
							.getFiltrationChapter(PageExtra.getUid()));
					startActivity(intent);
				} else {
					ToastUtil.showIconToast(this.activity,
							R.drawable.alert_icon_warn,
							R.string.please_online_fault);
				}

			}

			break;
		case R.id.xueba_img:
			if (PageExtra.isLoggedIn()) {
				startActivity(new Intent(this, HeroAdvanceAct.class));
			} else {
				Intent intent = new Intent(this, LoginAct.class);
				intent.putExtra("classStr", HeroAdvanceAct.class);
				startActivity(intent);
			}
			break;

		default:
			break;
		}
	}

	private void showGuideOverlay() {
		if (guideOverlay == null) {
			// 获取活动显示的窗口
			Rect rect = new Rect();
			Window window = getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(rect);
			int statusBarHeight = rect.top;

			int[] location = new int[2];
			userPhoto.getLocationOnScreen(location);
			int photoX = location[0] + userPhoto.getWidth() / 2;
			int photoY = location[1] + userPhoto.getHeight() / 2
					- statusBarHeight;
			int photoRadius = userPhoto.getWidth() / 2 + dpToPx(5);

			guideOverlay = new GrayRelativeLayout(this);
			guideOverlay.setHighlight(photoX, photoY, photoRadius);
			guideOverlay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ViewGroup vg = (ViewGroup) rootView.getParent();
					vg.removeView(guideOverlay);
					guideOverlay = null;
					UserPrefs.getInstance().setHomeFirstStart(false);
				}
			});

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
					android.widget.FrameLayout.LayoutParams.MATCH_PARENT);

			ImageView info = new ImageView(this);
			info.setBackgroundResource(R.drawable.guide_login_icon);
			RelativeLayout.LayoutParams imgparams = new RelativeLayout.LayoutParams(
					android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
					android.widget.FrameLayout.LayoutParams.WRAP_CONTENT);

			imgparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			imgparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			DisplayMetrics dm = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(dm);
			imgparams.topMargin = location[1] + dpToPx(10);
			imgparams.leftMargin = location[0] + userPhoto.getWidth() / 2;
			guideOverlay.addView(info, imgparams);
			((ViewGroup) rootView.getParent()).addView(guideOverlay, params);
		}
	}

	// 获取到用户信息
	private User currentUser = null;

	/**
	 * 更新用户信息
	 */
	private void refreshUserInfo() {
		if (currentUser == null) {
			userInfoView.setText("点此登录");
			userScoreView.setVisibility(View.GONE);
			userNameView.setVisibility(View.GONE);
			userInfoView.setVisibility(View.VISIBLE);
			userPhoto.setImageBitmap(defaultAvatar);
		} else {
			refreshAvatar();
			if (PageExtra.isLoggedIn()) {// 已经用此账号登录程序
				userScoreView.setVisibility(View.VISIBLE);
				userNameView.setVisibility(View.VISIBLE);
				userInfoView.setVisibility(View.GONE);
				String score = "0";
				if (!StringUtils.isEmpty(currentUser.getCoins())
						&& !"null".equals(currentUser.getCoins().toLowerCase())) {
					score = currentUser.getCoins();
				}
				userScoreView.setText("金币：" + score);
				userNameView.setText(currentUser.getUserName());
			} else { // 未登录
				// 提示用户进行登录
				userInfoView.setText("点此登录");
				userScoreView.setVisibility(View.GONE);
				userNameView.setVisibility(View.GONE);
				userInfoView.setVisibility(View.VISIBLE);
			}

			refreshSettingMsgDot();
		}
	}

	private String avatarUrl = "";
	private Response.Listener<Bitmap> imageListener = new Response.Listener<Bitmap>() {
		@Override
		public void onResponse(Bitmap result) {
			if (result == null) {
				userPhoto.setImageBitmap(defaultAvatar);
				return;
			}
			AvatarCache.getInstance().saveBitmap(PageExtra.getUid(),
					result, activity);
			avatarBitmap = result;
			userPhoto.setImageBitmap(avatarBitmap);
		}

	};
	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			if (!StringUtils.isEmpty(error.getMessage())) {
				Logger.log(TAG, error.getMessage());
			}
			userPhoto.setImageBitmap(defaultAvatar);
		}

	};

	/**
	 * 只刷新用户头像
	 */
	private void refreshAvatar() {
		if (PageExtra.isLoggedIn()) { // 已经用此账号登录程序
			// 用户已登录
			if (currentUser != null)
				avatarUrl = currentUser.getIconUrl();
			Bitmap cachedAvatar = AvatarCache.getInstance()
					.getBitmap(PageExtra.getUid(), activity);

			if (cachedAvatar != null) {
				avatarBitmap = cachedAvatar;
				userPhoto.setImageBitmap(avatarBitmap);
			} // 若没有则发送图片获取请求
			else if (cachedAvatar == null && avatarUrl != null) {
				userPhoto.setImageBitmap(defaultAvatar);
				if (NetworkUtils.isNetworkAvailable(activity)) {
					try {
						ImageRequest imageRequest = new ImageRequest(avatarUrl,
								imageListener, 0, 0, Config.RGB_565,
								errorListener);
						BaseApplication.getInstance().addToRequestQueue(imageRequest);

					} catch (Exception e) {
						e.printStackTrace();
						userPhoto.setImageBitmap(defaultAvatar);
					}
				} else {
					userPhoto.setImageBitmap(defaultAvatar);
				}
			} else {
				userPhoto.setImageBitmap(defaultAvatar);
			}
		} else { // 未登录
			userPhoto.setImageBitmap(defaultAvatar);

		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			boolean detailBack = homeContentView.backFromDetail();
			if (detailBack)
				return true;

			boolean expanded = homeContentView.isExpanded();
			if (!expanded) {
				return true;
			} else { // 关闭引导页
				if (guideOverlay != null) {
					ViewGroup vg = (ViewGroup) rootView.getParent();
					vg.removeView(guideOverlay);
					guideOverlay = null;
					UserPrefs.getInstance().setHomeFirstStart(false);
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public int dpToPx(float dp) {
		float scale = getResources().getDisplayMetrics().density;
		int pixel = (int) (dp * scale + 0.5f);
		return pixel;
	}

	@Override
	public void onBackPressed() {
		this.showExitDialog();
	}

	protected void showExitDialog() {
		AlertDialogBuilder.with(this)
				.setBackgroundRes(R.drawable.dialog_bg)
				.setTitle("退出提示").setTitleColor(Color.BLACK)
				.setMessage("您真的要退出吗?").setMessageColor("#50A0B8")
				.setCancelable(false).setAnimationDuration(500)
				.setAnimationType(AnimationType.SlideBottom)
				.setPositiveText("确定").setNegativeText("取消")
				.setPositiveListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				}).setNegativeListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AlertDialogBuilder.with(HomeActivity.this).dismiss();

					}
				}).show();
	}

	/**
	 * 从所有有消息的会话中删除指定消息
	 * 
	 * @param conversationId
	 *            要删除的消息id
	 */
	private void removeConversationMessage(String conversationId) {
		Hashtable<String, EMConversation> conversations = EMChatManager
				.getInstance().getAllConversations();
		EMConversation conversation = null;
		for (String key : conversations.keySet()) {
			conversation = conversations.get(key);
			if (conversation.getAllMessages().size() != 0) {
				conversation.removeMessage((String) conversationId);
			}
		}
	}

	private void updateChatBadge() {
		if(!PageExtra.isLoggedIn()) {
			chatMsgCountView.setVisibility(View.INVISIBLE);
			return;
		}
		int chatCount = 0;
		try {
			List<EMConversation> conversations = getConversationsWithMessages();
			if (conversations != null && conversations.size() > 0) {
				for (EMConversation conversation : conversations) {
					chatCount += conversation.getUnreadMsgCount();
				}
			}
		} catch (Exception ex) {
			Logger.log(TAG, ex.toString());
		}
		if (chatCount < 1){
			chatMsgCountView.setVisibility(View.INVISIBLE);
		}else{
			chatMsgCountView.setVisibility(View.VISIBLE);
			if (chatCount > 99) {
				chatMsgCountView.setText("99+");
			} else {
				chatMsgCountView.setText(chatCount + "");
			}
		}
				
	}

	/**
	 * 获取所有有消息的会话记录
	 * 
	 * @return
	 */
	private List<EMConversation> getConversationsWithMessages() {
		List<EMConversation> result = new ArrayList<EMConversation>();
		Hashtable<String, EMConversation> conversations = EMChatManager
				.getInstance().getAllConversations();
		for (EMConversation conversation : conversations.values()) {
			if (conversation.getAllMessages().size() != 0) {
				result.add(conversation);
			}
		}
		return result;
	}

	/**
	 * 监听新消息广播
	 */
	class MessageReceiver extends BroadcastReceiver {
		private MessageReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String from = intent.getStringExtra("from");
			String messageId = intent.getStringExtra("msgid");
			EMMessage message = EMChatManager.getInstance().getMessage(
					messageId);
			if (ChatActivity.currentInstance == null) {

			} else {
				if (message.getChatType() == EMMessage.ChatType.GroupChat) {
					// 正在聊天窗口，如果是群聊
					if (message.getTo().equals(
							ChatActivity.currentInstance.getChatId()))
						return;
				} else {
					// 正在聊天窗口，如果是单聊
					if (from.equals(ChatActivity.currentInstance
							.getChatId()))
						return;
				}
			}
			abortBroadcast();
			if(!UserPrefs.getInstance().isChatMessageSwitch()) {
				removeConversationMessage(message.getMsgId());
			} else {
				showNewMessageNotification(message);
				updateChatBadge();
			}
		}
	}

}
