/*
 * Settings screen that routes taps to message history, image cache clearing, study and chat
 * notification switches, feedback, update checks, sharing, about, login or logout, and a strip of
 * up to three recommended apps. initLayout, initView and initListener override base-activity
 * hooks. initState, called from onCreate after super.onCreate, dereferences views that initView
 * binds, so those views must be bound before it runs. Recommended apps are drawn from MoreAppDao
 * when it holds any; otherwise a Volley request fetches them, and its callback saves the result to
 * the store and redraws. A content observer built around messageHandler watches the push-history
 * URI so the unread badge can be refreshed while the screen exists.
 */
package com.obdera.chinaacc.assistant.app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.app.dao.MoreAppDao;
import com.obdera.chinaacc.assistant.app.dao.MoreAppSaveTask;
import com.obdera.chinaacc.assistant.app.entity.PageExtra;
import com.obdera.chinaacc.assistant.app.entity.StudyRecord;
import com.obdera.chinaacc.assistant.app.request.AppListRequest;
import com.obdera.chinaacc.assistant.app.settings.UserPrefs;
import com.obdera.chinaacc.assistant.app.ui.base.AppBaseActivity;
import com.obdera.chinaacc.assistant.app.util.AppSelection;
import com.obdera.chinaacc.assistant.app.util.BitmapDownloadTask;
import com.obdera.chinaacc.assistant.app.util.ViewUtils;
import com.obdera.chinaacc.assistant.app.view.SharePopup;
import com.obdera.chinaacc.assistant.faq.data.FaqDao;
import com.obdera.chinaacc.assistant.faq.prefs.FaqPrefs;
import com.obdera.chinaacc.assistant.jpush.JPushHistoryContentProvider;
import com.obdera.chinaacc.assistant.jpush.MsgActivity;
import com.obdera.chinaacc.assistant.jpush.WebActivity;
import com.obdera.chinaacc.assistant.jpush.status.JPushStatus;
import com.obdera.chinaacc.assistant.widget.dialog.AlertDialogBuilder;
import com.obdera.chinaacc.assistant.widget.dialog.AnimationType;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.jpush.history.HistoryObserver;
import com.obdera.frame.listener.OnErrorListener;
import com.obdera.frame.listener.OnSuccessListener;
import com.obdera.frame.log.Logger;
import com.obdera.frame.update.UpdateChecker;
import com.obdera.lib.crypto.EncryptUtil;
import com.obdera.lib.util.AppUtils;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.NetworkUtils;
import com.obdera.lib.util.StorageUtils;
import com.obdera.lib.util.StringUtils;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设置Activity
 */
@SuppressWarnings("deprecation")
public class SettingAct extends AppBaseActivity implements OnClickListener {

	private SharePopup sharePopup;
	/**
	 * Activity context, captured at construction and passed to the DAO, the app clicker, the
	 * dialog builder and the network checks.
	 */
	private Context context = this;
	/**
	 * Shared by several onClick branches and overwritten on each use; it holds no state between
	 * clicks.
	 */
	private Intent intent;
	private TextView titleView, cleanCacheView, feedbackView, checkUpdateView,
			shareView, aboutView, recommendView, msgCountView;
	private ImageView backView, switchView, chatSwitchView;
	private RelativeLayout messageLayout;
	private View rootView;
	private Button exitButton;
	// 应用推荐
	private MoreAppDao recommendStore;

	// 推送消息观察者
	private HistoryObserver msgObserver;

	// 获取推荐应用列表
	private List<StudyRecord> recommendApps;

	/**
	 * Runs refreshMsgCount only for messages whose what is 12357001; every other code falls
	 * through and is ignored.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 12357001:
				refreshMsgCount();
				break;
			}
		}
	};

	/**
	 * Volley success callback. A non-null, non-empty list is saved before the strip is redrawn,
	 * because showRecommendApps reads recommendStore rather than this list.
	 */
	Response.Listener<List<StudyRecord>> recommendListCallback = new Response.Listener<List<StudyRecord>>() {

		@Override
		public void onResponse(List<StudyRecord> recommends) {
			if (recommends != null && recommends.size() > 0) {
				// run() is called directly, so the save executes on the callback's thread before
				// showRecommendApps queries the store.
				new MoreAppSaveTask(context, recommends).run();
				recommendApps = recommends;
			}
			// Called even for a null or empty response, so an empty store still yields the three
			// built-in fallback apps.
			showRecommendApps();
		}
	};

	/**
	 * The observer is registered here and removed in onDestroy; the two calls must stay paired, or
	 * the observer stays registered after the activity is gone.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initState();
		msgObserver = new HistoryObserver(messageHandler);
		// The true argument also reports changes to URIs beneath historyUri, not just the URI
		// itself.
		getContentResolver().registerContentObserver(
				JPushHistoryContentProvider.historyUri, true, msgObserver);
	}

	/**
	 * Shows the unread push count on the badge. Any count of zero or less hides the badge entirely
	 * instead of showing "0".
	 */
	private void refreshMsgCount() {
		final int count = JPushStatus.getUnreadCount(activity);
		if (count > 0) {
			msgCountView.setVisibility(View.VISIBLE);
			msgCountView.setText(String.valueOf(count));
		} else {
			msgCountView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing on every resume picks up messages read in MsgActivity and any changes made
		// while this screen was in the background.
		refreshMsgCount();
	}

	@Override
	protected void onDestroy() {
		getContentResolver().unregisterContentObserver(msgObserver);
		super.onDestroy();
	}

	/**
	 * On a failed request, copies the stored apps into recommendApps when the store has any. The
	 * views are not redrawn here.
	 */
	Response.ErrorListener recommendErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			if (recommendStore.hasApps()) {
				recommendApps = recommendStore.getAllApps();
			}
		}
	};

	private LinearLayout recommendLayout;
	private TextView recommendApp1View, recommendApp2View,
			recommendApp3View, moreAppView;
	private AppSelection recommendClicker;

	/**
	 * recommendStore, recommendApps and recommendClicker must be created before loadRecommendList
	 * or showRecommendApps runs, because both callbacks and the click handlers use them.
	 */
	private void initState() {
		recommendStore = new MoreAppDao(context);
		recommendApps = new ArrayList<StudyRecord>();
		recommendClicker = new AppSelection(context);
		titleView.setText("设置");
		backView.setVisibility(View.VISIBLE);
		// The exit button doubles as a login button. The current login flag chooses both its label
		// and its background, and onClick checks the same flag.
		if (PageExtra.isLoggedIn()) {
			exitButton.setText("退出账号");
			exitButton.setBackgroundResource(R.drawable.btn_setting_selector);
		} else {
			exitButton.setText("登录");
			exitButton
					.setBackgroundResource(R.drawable.btn_login_register_selector);
		}
		// A network request is made only when the store is empty; stored apps are drawn
		// immediately with no refresh from the server.
		if (!recommendStore.hasApps()) {
			loadRecommendList();
		} else {
			showRecommendApps();
		}
		// When offline, the whole recommendation strip is hidden. loadRecommendList also sends
		// nothing in that case.
		if (!NetworkUtils.isConnected(activity)) {
			recommendLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.act_setting);
	}

	@Override
	protected void initData() {
		super.initData();
		sharePopup = new SharePopup(activity);
	}

	@Override
	protected void initView() {
		titleView = (TextView) findViewById(R.id.tv_head_title);
		backView = (ImageView) findViewById(R.id.iv_head_left);
		rootView = (View) findViewById(R.id.root_view);
		switchView = (ImageView) findViewById(R.id.switch_on_off);
		chatSwitchView = (ImageView) findViewById(R.id.chat_switch_on_off);
		messageLayout = (RelativeLayout) findViewById(R.id.message_rl);
		cleanCacheView = (TextView) findViewById(R.id.clean_cache);
		feedbackView = (TextView) findViewById(R.id.feedback);
		checkUpdateView = (TextView) findViewById(R.id.check_update);
		shareView = (TextView) findViewById(R.id.share);
		aboutView = (TextView) findViewById(R.id.about);
		exitButton = (Button) findViewById(R.id.exit);
		// 精品推荐
		recommendView = (TextView) findViewById(R.id.recommend);
		// Both switch images start from the saved preferences, and the click handlers flip the
		// image and the preference together so they stay in step.
		if (UserPrefs.getInstance().isStudySwitch()) {
			switchView.setImageResource(R.drawable.switch_on);
		} else {
			switchView.setImageResource(R.drawable.switch_off);
		}
		if (UserPrefs.getInstance().isChatMessageSwitch()) {
			chatSwitchView.setImageResource(R.drawable.switch_on);
		} else {
			chatSwitchView.setImageResource(R.drawable.switch_off);
		}
		msgCountView = (TextView) findViewById(R.id.msg_count);

		recommendLayout = (LinearLayout) findViewById(R.id.ll_recommand_app);
		recommendApp1View = (TextView) findViewById(R.id.recommand_app_1);
		recommendApp2View = (TextView) findViewById(R.id.recommand_app_2);
		recommendApp3View = (TextView) findViewById(R.id.recommand_app_3);
		moreAppView = (TextView) findViewById(R.id.setting_more);
	}

	@Override
	protected void initListener() {
		backView.setOnClickListener(this);
		messageLayout.setOnClickListener(this);
		cleanCacheView.setOnClickListener(this);
		feedbackView.setOnClickListener(this);
		checkUpdateView.setOnClickListener(this);
		shareView.setOnClickListener(this);
		aboutView.setOnClickListener(this);
		exitButton.setOnClickListener(this);
		recommendView.setOnClickListener(this);// 精品推荐
		// Enlarges the back arrow's touch target by 10 on each side.
		ViewUtils.expandTouchArea(backView, 10, 10, 10, 10);
		// The study switch has its own listener. It reads the current preference, then writes the
		// opposite value and shows the matching image. For example, if the preference is true, the
		// image becomes switch_off and the preference becomes false.
		switchView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (UserPrefs.getInstance().isStudySwitch()) {
					switchView.setImageResource(R.drawable.switch_off);
					UserPrefs.getInstance().setStudySwitch(false);
				} else {
					switchView.setImageResource(R.drawable.switch_on);
					UserPrefs.getInstance().setStudySwitch(true);
				}
			}
		});
		// The chat switch goes through onClick, because turning it on or off must also update the
		// chat SDK's notification options.
		chatSwitchView.setOnClickListener(this);

		recommendApp1View.setOnClickListener(this);
		recommendApp2View.setOnClickListener(this);
		recommendApp3View.setOnClickListener(this);
		moreAppView.setOnClickListener(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.message_rl:
			// With no push messages at all (total zero or negative), a toast is shown and
			// MsgActivity is not opened.
			if (JPushStatus.getTotalCount(activity) <= 0) {
				com.obdera.lib.widget.ToastUtil.showToast(activity, "暂无消息");
				return;
			}
			intent = new Intent(this, MsgActivity.class);
			startActivity(intent);
			break;
		case R.id.clean_cache: {
			// Files are deleted only when the SD card is mounted. The "cleared" toast is shown
			// either way.
			if (StorageUtils.isSdCardMounted()) {
				String sdcardPath = Environment.getExternalStorageDirectory()
						.getAbsolutePath();
				String imgPath = com.obdera.frame.config.AppConfig.getInstance()
						.getProperties().getProperty("imagepath");
				// The target folder is the external storage root joined with the "imagepath"
				// property from AppConfig.
				ViewUtils.deleteFile(sdcardPath + File.separator + imgPath);
			}
			com.obdera.lib.widget.ToastUtil.showToast(activity, "缓存已清除");
		}
			break;
		case R.id.chat_switch_on_off: {
			// The three EMChatManager options (background notification, sound, vibration) are
			// switched on or off together, and always to the same value as the saved chat switch.
			if (UserPrefs.getInstance().isChatMessageSwitch()) {
				UserPrefs.getInstance().setChatMessageSwitch(false);
				chatSwitchView.setImageResource(R.drawable.switch_off);
				EMChatManager.getInstance().getChatOptions().setShowNotificationInBackgroud(false);
				EMChatManager.getInstance().getChatOptions().setNoticeBySound(false);
				EMChatManager.getInstance().getChatOptions().setNoticedByVibrate(false);
			} else {
				UserPrefs.getInstance().setChatMessageSwitch(true);
				chatSwitchView.setImageResource(R.drawable.switch_on);
				EMChatManager.getInstance().getChatOptions().setShowNotificationInBackgroud(true);
				EMChatManager.getInstance().getChatOptions().setNoticeBySound(true);
				EMChatManager.getInstance().getChatOptions().setNoticedByVibrate(true);
			}
		}
			break;
		case R.id.feedback:
			intent = new Intent(activity, FeedbackActivity.class);
			startActivity(intent);
			break;
		case R.id.check_update:
			checkUpdate();
			break;
		case R.id.share:
			sharePopup.showPopup(false, rootView, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.recommend:// 精品推荐
			openRecommendPage(context);
			break;
		case R.id.about:
			intent = new Intent(this, AboutAct.class);
			startActivity(intent);
			break;
		case R.id.exit:
			// The same login flag that chose the label in initState decides here between
			// confirming a logout and opening LoginAct.
			if (PageExtra.isLoggedIn()) {
				showExitDialog();
			} else {
				Intent loginAct = new Intent(this, LoginAct.class);
				startActivity(loginAct);
			}
			break;
		case R.id.recommand_app_1:
			openRecommendApp(recommendApp1View);
			break;
		case R.id.recommand_app_2:
			openRecommendApp(recommendApp2View);
			break;
		case R.id.recommand_app_3:
			openRecommendApp(recommendApp3View);
			break;

		case R.id.setting_more:
			openMoreApps();
			break;
		case R.id.iv_head_left:
			finish();
			break;

		default:
			break;
		}
	}

	private void openRecommendPage(Context context) {
		Intent intent = new Intent(context, WebActivity.class);
		intent.putExtra("Url", "http://m.portal.example/insertshop/");
		intent.putExtra("Title", "精品推荐");
		context.startActivity(intent);

	}

	/**
	 * Reads the StudyRecord that showRecommendApps stored as the view's tag, whether it came from
	 * the server or from the built-in list, and passes it to AppSelection to open.
	 */
	public void openRecommendApp(TextView appView) {
		StudyRecord recommend = (StudyRecord) appView.getTag();
		recommendClicker.setSelectedApp(recommend);
		recommendClicker.openSelectedApp();
	}

	private void openMoreApps() {
		startActivity(new Intent(context, SettingMoreAppActivity.class));
	}

	/**
	 * 检查版本更新
	 */
	private void checkUpdate() {
		// The update check is skipped with a toast when there is no connection. Otherwise
		// UpdateChecker runs with false as its second argument; only its error callback gives
		// feedback, and success does nothing here.
		if (!NetworkUtils.isConnected(activity)) {
			Toast.makeText(activity, "请联网后再试!", Toast.LENGTH_SHORT).show();
		} else {
			UpdateChecker builder = new UpdateChecker(
					activity, false);
			builder.setOnSuccessListener(new OnSuccessListener() {

				@Override
				public void onSuccess(String... params) {
				}
			});
			builder.setOnErrorListener(new OnErrorListener() {
				@Override
				public void onError(String text) {
					Toast.makeText(activity, "服务器网络异常 请稍后重试",
							Toast.LENGTH_SHORT).show();
				}
			});
			builder.start();
		}
	}

	/**
	 * 注销当前用户
	 */
	private void logout() {
		// Local user state is cleared in sequence: uid, password, login flag, user data, cache,
		// FAQ database and FAQ prefs. After that, the chat SDK is logged out.
		showLoadingMessage("注销中...");
		UserPrefs.getInstance().clearUid();
		UserPrefs.getInstance().clearPassword();
		PageExtra.setLoggedIn(false);
		ViewUtils.clearUserData();
		// 清除缓存
		ViewUtils.clearCache(
				activity, false);
		// 清楚faq数据
		new FaqDao(activity).clear();
		FaqPrefs.clear(activity);
		// 注销时，退出环信
		ModelApplication.easeHelper.logout(new EMCallBack() {

			@Override
			public void onSuccess() {
				Logger.d(logTag, "环信注销成功 ");
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, String message) {
				Logger.d(logTag, "环信注销失败 " + message);
			}
		});
		// The loading dialog is dismissed right after the chat logout is started, without waiting
		// for its callback.
		dismissLoadingDialog();
		Intent intent = new Intent();
		intent.setClass(this, MainAct.class);
		// FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing MainAct in the task.
		// The "select" extra of "1" is handed to MainAct.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtra("select", "1");
		startActivity(intent);
	}

	/**
	 * 按下返回或回退键
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes the share popup if it is showing; otherwise it finishes the screen. In
		// both cases the key is consumed. All other keys go to the default handling.
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (sharePopup != null && sharePopup.isShowing()) {
				sharePopup.dismiss();
				result = true;
			} else {
				finish();
				result = true;
			}
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	/**
	 * 显示退出账号Dialog
	 */
	protected void showExitDialog() {
		// The dialog cannot be cancelled by tapping outside it or by pressing back
		// (setCancelable(false)). It closes only through its two buttons.
		AlertDialogBuilder
				.with(context)
				.setBackgroundRes(R.drawable.dialog_bg)
				.setTitle("提示")
				.setTitleColor(android.graphics.Color.BLACK)
				.setMessage("是否确定退出账号?")
				.setMessageColor("#000000")
				.setCancelable(false)
				.setAnimationDuration(500)
				.setAnimationType(AnimationType.SlideBottom)
				.setPositiveText("确定")
				.setNegativeText("取消")
				.setNegativeListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						AlertDialogBuilder.with(context).dismiss();
					}
				})
				.setPositiveListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// PageExtra.getUid() is read before logout() runs, because logout clears
						// the stored uid and the login state.
						UserPrefs.getInstance()
								.setUserFirstChangeMajor(
										PageExtra.getUid(), false);
						logout();
						AlertDialogBuilder.with(context)
								.dismiss();
					}
				}).show();
	}

	// ///////////////////////////////////////////推荐应用/////////////////////////////////////////////////////////

	private void loadRecommendList() {
		// Does nothing when offline. Otherwise it sends one Volley request whose results go to
		// recommendListCallback or recommendErrorListener.
		if (NetworkUtils.isConnected(context)) {
			String time = DateUtils.format(new Date());
			String appkey = AppUtils.getAppKey(context);
			String personalKey = com.obdera.chinaacc.assistant.app.util.AppConfig
					.getLoginPersonalKey();
			// pkey is EncryptUtil.encrypt applied to the concatenation of the formatted current
			// time, the app key and the personal key. The same time string is also sent as the
			// "time" parameter.
			String pkey = EncryptUtil.encrypt(time + appkey + personalKey);

			String preTime = "";
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("pkey", pkey);
			paramMap.put("time", time);
			paramMap.put("appKey", appkey);
			paramMap.put("preTime", preTime);
			// buildUrl combines the base URL with the four entries of paramMap, including the
			// empty preTime.
			String url = StringUtils
					.buildUrl("http://manage.mobile.service.example/analysisApi/getReccommendList.shtm",
							paramMap);
			Logger.i("MoreAppRequest", url);
			BaseApplication
					.getInstance()
					.getRequestQueue()
					.add(
							new AppListRequest(url,
									recommendListCallback, recommendErrorListener));
		}
	}

	/**
	 * Always shows the "more" button. It then fills the three slots either from the store's top
	 * apps or, when the store is empty, from a fixed list of three apps with bundled icons and
	 * names.
	 */
	private void showRecommendApps() {
		setTopDrawable(moreAppView, getResources().getDrawable(
				R.drawable.btn_moreapp));
		moreAppView.setVisibility(View.VISIBLE);

		if (recommendStore.hasApps()) {
			List<StudyRecord> top3Apps = recommendStore.getTopApps();

			// The loop runs to the list size, but only indexes 0, 1 and 2 have cases, so any
			// further entries are ignored. With two entries, the third view keeps whatever state
			// it already had.
			if (top3Apps != null && top3Apps.size() > 0) {
				int size = top3Apps.size();
				for (int i = 0; i < size; i++) {
					switch (i) {
					case 0:
						// A null entry hides its slot. A non-null entry is stored as the tag, so
						// openRecommendApp can find it when the slot is tapped.
						if (top3Apps.get(0) != null) {
							recommendApp1View.setVisibility(View.VISIBLE);
							recommendApp1View.setTag(top3Apps.get(0));
							loadAppIcon(top3Apps.get(0).getIconUrl(),
									recommendApp1View);
							// The short name is used unless it is empty or the literal string
							// "null". For example, shortName "null" falls back to
							// getName().trim().
							if (!StringUtils.isEmpty(top3Apps.get(0).getShortName())
									&& !"null".equals(top3Apps.get(0).getShortName())) {
								recommendApp1View.setText(top3Apps.get(0).getShortName()
										.trim());
							} else {
								recommendApp1View.setText(top3Apps.get(0).getName()
										.trim());
							}

						} else {
							recommendApp1View.setVisibility(View.GONE);
						}
						break;
					case 1:
						if (top3Apps.get(1) != null) {
							recommendApp2View.setVisibility(View.VISIBLE);
							recommendApp2View.setTag(top3Apps.get(1));
							loadAppIcon(top3Apps.get(1).getIconUrl(),
									recommendApp2View);
							if (!StringUtils.isEmpty(top3Apps.get(1).getShortName())
									&& !"null".equals(top3Apps.get(1).getShortName())) {
								recommendApp2View.setText(top3Apps.get(1).getShortName()
										.trim());
							} else {
								recommendApp2View.setText(top3Apps.get(1).getName()
										.trim());
							}
						} else {
							recommendApp2View.setVisibility(View.GONE);
						}

						break;

					case 2:
						if (top3Apps.get(2) != null) {
							recommendApp3View.setVisibility(View.VISIBLE);
							recommendApp3View.setTag(top3Apps.get(2));
							loadAppIcon(top3Apps.get(2).getIconUrl(),
									recommendApp3View);
							if (!StringUtils.isEmpty(top3Apps.get(2).getShortName())
									&& !"null".equals(top3Apps.get(2).getShortName())) {
								recommendApp3View.setText(top3Apps.get(2).getShortName()
										.trim());
							} else {
								recommendApp3View.setText(top3Apps.get(2).getName()
										.trim());
							}

						} else {
							recommendApp3View.setVisibility(View.GONE);
						}
						break;
					}
				}
			}
		} else {
			// Fallback used when the store is empty. Each record has only a download URL and a
			// package name, which is what AppSelection receives through the tag.
			StudyRecord recommend1 = new StudyRecord();
			recommend1.setDownloadUrl("https://www.portal.example/android/app.apk");
			recommend1
					.setPackageName("com.obdera.chinaacc.phone");
			recommendApp1View.setText(R.string.app_name1);
			setTopDrawable(recommendApp1View,
					getResources().getDrawable(R.drawable.recommend_app1));
			recommendApp1View.setTag(recommend1);
			recommendApp1View.setVisibility(View.VISIBLE);

			StudyRecord recommend2 = new StudyRecord();
			recommend2
					.setDownloadUrl("https://www.portal.example/android/mobileClass-phone.apk");
			recommend2
					.setPackageName("com.obdera.chinaacc.mobileClass.phone");
			recommendApp2View.setText(R.string.app_name2);
			setTopDrawable(recommendApp2View,
					getResources().getDrawable(R.drawable.recommend_app2));
			recommendApp2View.setTag(recommend2);
			recommendApp2View.setVisibility(View.VISIBLE);

			StudyRecord recommend3 = new StudyRecord();
			recommend3.setDownloadUrl("https://www.portal.example/android/jijiao.apk");
			recommend3
					.setPackageName("com.obdera.chinaacc.jijiao.bj.phone");
			recommendApp3View.setText(R.string.app_name3);
			setTopDrawable(recommendApp3View,
					getResources().getDrawable(R.drawable.recommend_app3));
			recommendApp3View.setTag(recommend3);
			recommendApp3View.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * onStart first shows the bundled icon for the slot, chosen by view id. onSuccess replaces it
	 * with the downloaded bitmap, and a null bitmap leaves the bundled icon in place.
	 */
	private void loadAppIcon(String url, final TextView appView) {
		BitmapDownloadTask bitmapDownloadTask = new BitmapDownloadTask(
				new BitmapDownloadTask.DownloadCallback() {
					@Override
					public void onSuccess(Bitmap whole) {
						if (whole != null) {
							BitmapDrawable drawable = new BitmapDrawable(
									getResources(), whole);
							setTopDrawable(appView, drawable);
						}
					}

					@Override
					public void onStart() {
						switch (appView.getId()) {
						case R.id.recommand_app_1:
							setTopDrawable(appView, getResources().getDrawable(
									R.drawable.recommend_app1));
							break;
						case R.id.recommand_app_2:
							setTopDrawable(appView, getResources().getDrawable(
									R.drawable.recommend_app2));
							break;
						case R.id.recommand_app_3:
							setTopDrawable(appView, getResources().getDrawable(
									R.drawable.recommend_app3));
							break;
						}
					}

				});
		// Each call starts a separate download for one slot, so the three icons may arrive in any
		// order.
		bitmapDownloadTask.execute(url);
	}

	/**
	 * setCompoundDrawables draws a drawable at its current bounds, so the bounds are fixed to
	 * 100×100 pixels first. Every top icon, bundled or downloaded, is drawn at that size
	 * regardless of its own dimensions.
	 */
	public void setTopDrawable(TextView textView, Drawable drawable) {
		drawable.setBounds(0, 0, 100, 100);
		textView.setCompoundDrawables(null, drawable, null, null);
	}
}
