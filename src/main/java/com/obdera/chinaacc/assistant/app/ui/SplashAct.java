/*
 * Runs the launch screen. After the base splash setup it fetches area and credit data, then picks
 * a start path from the stored uid and the network state, and posts it to a Handler as a message
 * code. A restored user who is online is logged in again through a queued LoginRequest, whose
 * listener copies the session into UserPrefs and PageExtra, starts score, study-time and upload
 * work, and moves on. A restored user who is offline enters with local data, and anyone else goes
 * straight on. navigateNext opens the guide or main screen, updates the consecutive-use count and
 * finishes this activity a second later.
 */
package com.obdera.chinaacc.assistant.app.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.app.dao.LocalDataDao;
import com.obdera.chinaacc.assistant.app.dao.SearchRecordUpgrade;
import com.obdera.chinaacc.assistant.app.entity.Credits;
import com.obdera.chinaacc.assistant.app.entity.PageExtra;
import com.obdera.chinaacc.assistant.app.entity.User;
import com.obdera.chinaacc.assistant.app.request.AddScoreRequest;
import com.obdera.chinaacc.assistant.app.request.AreaInfoLoader;
import com.obdera.chinaacc.assistant.app.request.PicUrlLoader;
import com.obdera.chinaacc.assistant.app.request.ScoreRequest;
import com.obdera.chinaacc.assistant.app.request.StudyTimeLoader;
import com.obdera.chinaacc.assistant.app.request.TodayStudyTimeRequest;
import com.obdera.chinaacc.assistant.app.request.TypeListLoader;
import com.obdera.chinaacc.assistant.app.settings.DayUseTimePrefs;
import com.obdera.chinaacc.assistant.app.settings.UserPrefs;
import com.obdera.chinaacc.assistant.app.task.SynStudyTimeTask;
import com.obdera.chinaacc.assistant.app.task.UploadLastStudyTimeTask;
import com.obdera.chinaacc.assistant.app.task.UploadPerDayUseTimeTask;
import com.obdera.chinaacc.assistant.app.task.UploadStudyStatisticsTask;
import com.obdera.chinaacc.assistant.app.ui.base.AppBaseSplashActivity;
import com.obdera.chinaacc.assistant.app.util.AvatarCache;
import com.obdera.chinaacc.assistant.app.util.ToastUtil;
import com.obdera.chinaacc.assistant.app.util.ViewUtils;
import com.obdera.chinaacc.assistant.faq.data.FaqAnswerCounter;
import com.obdera.chinaacc.assistant.huanxin.HuanxinInit;
import com.obdera.chinaacc.assistant.jpush.status.JPushStatus;
import com.obdera.chinaacc.assistant.search.callback.ResultCallback;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.activity.BaseSplashActivity;
import com.obdera.frame.app.LoginRequest;
import com.obdera.frame.request.RequestLimiter;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.NetworkUtils;
import com.obdera.lib.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/*
 * 启动展示页面
 */
public class SplashAct extends AppBaseSplashActivity {

	/**
	 * Shared UserPrefs singleton, set in initData; the login listener uses it to store the uid,
	 * user name and image URL.
	 */
	private UserPrefs userSettings;
	/**
	 * Local data access object created in initData; syncCourseData reads the gold task from it.
	 */
	private LocalDataDao userDao;
	/**
	 * Stored user loaded by restoreUser; autoLogin and the message 111 path read its name and
	 * password fields, so both run only after a successful restore.
	 */
	private User user;
	private ScoreRequest syncTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// append is a static field of BaseSplashActivity, so this value is shared by every splash
		// subclass, and it is set before the base onCreate runs.
		BaseSplashActivity.append = 1000;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void setUpdateEnable() {
		super.setUpdateEnable();
		fetchAreaInfo();
		fetchCredits();
		// The handler must exist before dispatchStartup, which posts code 110, 111 or 112 to it;
		// code 1 only finishes the screen after 1000 ms.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case 1:// 延时结束页面
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							finish();
						}
					}, 1000L);
					break;
				case 110:// 自动登录
					autoLogin();
					break;
				case 111:// 无网络时以本地用户进入
					// Offline entry: the stored uid and the local user's name stand in for a
					// server session, and no sid is set on this path.
					PageExtra.setLoggedIn(true);
					PageExtra.setUid(PageExtra.getStoredUid());
					PageExtra.setUserName(user.getQq());
					JPushStatus.sendLoginBroadcast(context, true);
					navigateNext();
					break;
				case 112:// 进入下一页面
					navigateNext();
					break;
				default:
					break;
				}

				super.handleMessage(msg);
			}
		};

		dispatchStartup();
	}

	public void navigateNext() {
		Intent mainIntent;
		// 第一次启动进入欢迎界面
		if (UserPrefs.getInstance().isAppFirstStart() && NetworkUtils.isConnected(context)) {
			// The guide is shown only on a first start with a network; the first-start flag is
			// cleared only then, so an offline first launch still gets the guide on a later start.
			mainIntent = new Intent(this, GuideActivity.class);
			UserPrefs.getInstance().setAppFirstStart(false);
		} else {
			mainIntent = new Intent(this, MainAct.class);
		}

		// 记录连续登录
		updateLoginStats();

		// The splash is finished 1000 ms after the next screen is started, not at once.
		startActivity(mainIntent);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 1000L);
	}

	/**
	 * Counts consecutive days of use: a last use yesterday adds one day, a last use today leaves
	 * the count as it is, and anything else, including no stored date, resets it to 1; today then
	 * becomes the last use date. Example: stored yesterday with 3 days gives 4; stored three days
	 * ago gives 1.
	 */
	private void updateLoginStats() {
		UserPrefs prefs = UserPrefs.getInstance();
		String lastUseDate = UserPrefs.getInstance().getLastUseDate();
		// 最后使用日期为昨天或今天则为连续使用
		if (isRecentDate(lastUseDate)) {
			// 非当天使用则累加天数
			if (!lastUseDate.equals(DateUtils.formatDate(new Date()))) {
				int days = prefs.getContinuousDays();
				prefs.setContinuousDays(++days);
			}
		} else {
			// 非连续使用则打断天数
			prefs.setContinuousDays(1);
		}
		prefs.setLastUseDate(DateUtils.formatDate(new Date()));
	}

	/**
	 * 
	 * 计算两个日期间相差的天数，任一日期为空时返回0
	 * 
	 * @return 相差天数
	 */
	public static int daysBetween(Date smdate, Date bdate) {

		int between_days = 0;
		if (smdate == null || bdate == null)
			return between_days;

		Calendar cal = Calendar.getInstance();
		cal.setTime(smdate);
		Calendar time1 = cal;

		cal = Calendar.getInstance();
		cal.setTime(bdate);
		Calendar time2 = cal;

		// Orders the two calendars so that time1 is the later one; equal times are swapped too,
		// which makes no difference.
		if (!time1.after(time2)) {
			Calendar tmp = time1;
			time1 = time2;
			time2 = tmp;
		}

		// Counts calendar days by day-of-year, ignoring the time of day; across years, the length
		// of each earlier year is added back. Example: 2023-12-31 and 2024-01-01 give 1 - 365 =
		// -364, plus the 365 days of 2023, which is 1.
		between_days = time1.get(Calendar.DAY_OF_YEAR)
				- time2.get(Calendar.DAY_OF_YEAR);

		int y1 = time1.get(Calendar.YEAR);
		int y2 = time2.get(Calendar.YEAR);
		if (y1 != y2) {
			time2 = (Calendar) time2.clone();
			do {
				// getActualMaximum gives 366 for a leap year, so leap years are counted in full.
				between_days += time2.getActualMaximum(Calendar.DAY_OF_YEAR);
				time2.add(Calendar.YEAR, 1);
			} while (time2.get(Calendar.YEAR) != y1);
		}

		return between_days;
	}

	/**
	 * True when the stored date, taken at midnight, is today or yesterday by daysBetween; an empty
	 * or null string gives false.
	 */
	private boolean isRecentDate(String date) {

		if (!TextUtils.isEmpty(date)) {
			int days = daysBetween(
					DateUtils.parseDateTime(date + " 00:00:00"), new Date());
			if (days == 1 || days == 0) {
				return true;
			} else {
				return false;
			}

		} else {
			return false;
		}
	}

	@Override
	protected void initContentView() {
		super.initContentView();
		setContentView(R.layout.activity_splash);
	}

	@Override
	protected void findViews() {
		super.findViews();
	}

	@Override
	protected void setListeners() {
		super.setListeners();
	}

	@Override
	protected void loadData() {
		super.loadData();
	}

	@Override
	protected void initData() {
		super.initData();
		setDatabaseUpgrade(new SearchRecordUpgrade(context));
		userSettings = UserPrefs.getInstance();
		userDao = new LocalDataDao();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key press closes the splash screen before the default key handling.
		finish();
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Loads the local record for uid into user; returns true only when a record exists and reading
	 * and writing its password field throws nothing.
	 */
	private boolean restoreUser(String uid) {
		boolean flag = false;
		user = new LocalDataDao().getUser(uid);
		if (user != null) {
			try {
				String password = user.getRealName();
				user.setRealName(password);
				flag = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return flag;
	}

	/**
	 * Decision table: stored uid, user restored and online gives 110 (auto login); restored but
	 * offline gives 111 (local entry); a uid without a local record loads FAQ counts and then
	 * gives 112; no uid gives 112.
	 */
	private void dispatchStartup() {
		String uid = PageExtra.getStoredUid();
		if (StringUtils.isNotEmpty(uid)) {
			if (restoreUser(uid)) {
				if (NetworkUtils.isConnected(context)) {
					mHandler.sendEmptyMessage(110);
					return;
				}
				mHandler.sendEmptyMessage(111);
				return;
			}
			loadFaqData();
		}
		mHandler.sendEmptyMessage(112);
	}

	Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			// A failed login request still moves on to the next screen, without a session.
			com.obdera.lib.widget.ToastUtil.show(context, "自动登录失败");
			navigateNext();
		}
	};

	Response.Listener<ContentValues> loginListener = new Response.Listener<ContentValues>() {

		@Override
		public void onResponse(ContentValues values) {
			// A null result, or any code other than "0" and "-12", sends the user to LoginAct and
			// closes the splash without calling navigateNext.
			if (values == null) {
				com.obdera.lib.widget.ToastUtil.show(context, "请重新登录");
				Intent intent = new Intent(context, LoginAct.class);
				startActivity(intent);
				finish();
			} else {
				String code = (String) values.get("code");
				if ("0".equals(code)) {
					// The uid, sid and image URL from the response are kept on user in its
					// avatarUrl, mobile and major fields, and the lines below read them back from
					// there.
					user.setAvatarUrl((String) values.get("uid"));
					user.setMobile((String) values.get("sid"));
					user.setMajor((String) values.get("imgurl"));
					userSettings.setUid(user.getAvatarUrl());
					userSettings.setUserName(user.getQq());

					// When the image URL differs from the one saved for this uid, the cached
					// avatar and the stored head picture path are refreshed before the new URL is
					// saved.
					if (!user.getMajor().equals(
							userSettings.getImageUrl(user.getAvatarUrl()))) {
						// 更新头像的缓存
						AvatarCache.getInstance().remove(
								user.getAvatarUrl(), context);
						// 更新学员信息里面的头像路径
						new LocalDataDao().updateHeadPicUrl(user.getAvatarUrl(), user.getMajor());
					}

					userSettings.saveImageUrl(user.getAvatarUrl(), user.getMajor());

					// Session values go into PageExtra before syncCourseData, which returns early
					// unless logged in and builds its key from the uid.
					PageExtra.setSid((String) values.get("sid"));
					PageExtra.setUid((String) values.get("uid"));
					PageExtra.setUserName(user.getQq());
					PageExtra.setLoggedIn(true);
					syncCourseData();
					JPushStatus.sendLoginBroadcast(context, true);
					fetchUserInfo(user.getAvatarUrl());
					startSyncTask();
					new HuanxinInit().registerIm();
					new TodayStudyTimeRequest(context, new ResultCallback() {
						@Override
						public void onResult(Message msg) {
							new StudyTimeLoader(context, new ResultCallback() {
								@Override
								public void onResult(Message msg) {
									try {
										Calendar calendar = Calendar
												.getInstance();
										calendar.add(Calendar.DAY_OF_MONTH, 0);
										String todayDate = new SimpleDateFormat(
												"yyyy-MM-dd").format(calendar
												.getTime());
							
										// If today's stored use time is non-empty and not "0",
										// today becomes the last use date; otherwise yesterday is
										// used if it has a time, and updateLoginStats then
										// recomputes the consecutive-day count.
										String times = DayUseTimePrefs.getInstance().getValue(todayDate);
										if(!StringUtils.isEmpty(times) && !"0".equals(times)){
											userSettings.setLastUseDate(todayDate);
										}else{
											Calendar calen = Calendar.getInstance();
											calen.add(Calendar.DAY_OF_MONTH, -1);// 日期减 如果不够减会将月变动
											String yesterdate = new SimpleDateFormat("yyyy-MM-dd").format(calen.getTime());
											String time = DayUseTimePrefs.getInstance().getValue(yesterdate);
											if(!StringUtils.isEmpty(time) && !"0".equals(time)){
												userSettings.setLastUseDate(yesterdate);
											}
											updateLoginStats();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}).load();
						}
					}).request();
					navigateNext();
					startSyncThreads();
				} else if ("-12".equals(code)) {
					com.obdera.lib.widget.ToastUtil
							.show(context, "此帐号在过多设备登录 请稍后重试");
					navigateNext();
				} else {
					com.obdera.lib.widget.ToastUtil.show(context, "请重新登录");
					Intent intent = new Intent(context, LoginAct.class);
					startActivity(intent);
					finish();
				}
			}
		}
	};

	/**
	 * 启动各项数据同步线程
	 */
	public void startSyncThreads() {
		// 上传答题数据
		new Thread(new UploadStudyStatisticsTask(true, null)).start();

		// 上传每日登陆时长
		new Thread(new UploadPerDayUseTimeTask(null)).start();

		// 同步上次应用使用时间
		new Thread(new SynStudyTimeTask(null)).start();
		// The last study time is read as the task's argument before it is reset to 0 below, so the
		// upload gets the old value.
		new Thread(new UploadLastStudyTimeTask(UserPrefs.getInstance()
				.getLastStudyTime(), null)).start();
		// 重置学习时间
		UserPrefs.getInstance().setLastStudyTime(0L);
	}

	private void fetchUserInfo(String uId) {
		PicUrlLoader loader = new PicUrlLoader(context, uId, null);
		loader.load();
	}

	/**
	 * 自动登录
	 * */
	private void autoLogin() {
		if (NetworkUtils.isConnected(context)) {
			// The stored name and password fields are the login credentials; the request runs on
			// the application's Volley queue and answers through errorListener or loginListener.
			String userName = user.getQq();
			String pwd = user.getRealName();
			LoginRequest request = new LoginRequest(
					context, userName, pwd, errorListener, loginListener);
			BaseApplication.getInstance().getRequestQueue().add(request);
		} else {
			ToastUtil.showIconToast(context, R.drawable.alert_icon_warn,
					R.string.please_online_fault);

		}
	}

	/*
	 * 加载faq数据
	 */
	private void loadFaqData() {
		new Thread() {
			@Override
			public void run() {
				// Runs on its own thread; the result is not used in this class.
				FaqAnswerCounter.getInstance(context).requestAnswerCount();
			};
		}.start();
	}

	public void fetchCredits() {
		// Throttled per user through a key made of the current uid plus a suffix; this call also
		// needs a connection, while fetchAreaInfo below checks only its limiter.
		boolean valid = RequestLimiter.canRequest(1,
				PageExtra.getUid() + "GetCredits");
		if (!valid || !NetworkUtils.isConnected(context)) {
			return;
		}
		new TypeListLoader(context).load();
	}

	private void fetchAreaInfo() {
		boolean valid = RequestLimiter.canRequest(7,
				PageExtra.getUid() + "GetAreaInfo");
		if (!valid) {
			return;
		}
		new AreaInfoLoader(context).load();
		return;
	}

	public void syncCourseData() {
		if (!PageExtra.isLoggedIn()) {
			return;
		}
		// The same string is used as the throttle key and passed to AddScoreRequest, so both share
		// the "uid + 2" identity.
		String key = PageExtra.getUid() + "2";
		boolean canAdd = RequestLimiter.canRequest(1,
				key);
		if (!canAdd) {
			return;
		}
		// Credits for task "2" are submitted only when the task is stored locally and the network
		// is up.
		Credits credits = userDao.getGoldTask("2");

		if (credits != null) {
			// 必须保证网络正常
			if (NetworkUtils.isConnected(context)) {
				new AddScoreRequest(context, PageExtra.getUid(), PageExtra.getUserName(), key, credits, null).submitScore();
			}
		}
	}

	private void startSyncTask() {
		// Kept in syncTask; built from the session name and uid that the login listener has just
		// set.
		syncTask = new ScoreRequest(
				PageExtra.getUserName(), PageExtra.getUid(), null);
		syncTask.load();
	}
}
