/*
 * Signs the user in with account and password, then starts the follow-up syncs and moves on to the
 * next screen. doLogin checks the inputs and queues a LoginRequest on the shared Volley queue. On
 * code "0", loginListener copies the response into the User object, UserPrefs and PageExtra, then
 * starts the profile, avatar, score, FAQ and IM requests. The profile result comes back through
 * onUserInfo, which stores the region and other fields, saves the user, starts the study-day
 * update chain and calls navigateAfterLogin. The header back icon and the system back key share
 * one rule for returning to MainAct.
 */
package com.obdera.chinaacc.assistant.app.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.app.dao.LocalDataDao;
import com.obdera.chinaacc.assistant.app.dao.SubscribeDao;
import com.obdera.chinaacc.assistant.app.entity.Book;
import com.obdera.chinaacc.assistant.app.entity.Credits;
import com.obdera.chinaacc.assistant.app.entity.PageExtra;
import com.obdera.chinaacc.assistant.app.entity.User;
import com.obdera.chinaacc.assistant.app.request.AddScoreRequest;
import com.obdera.chinaacc.assistant.app.request.PicUrlLoader;
import com.obdera.chinaacc.assistant.app.request.ScoreRequest;
import com.obdera.chinaacc.assistant.app.request.StudyTimeLoader;
import com.obdera.chinaacc.assistant.app.request.TodayStudyTimeRequest;
import com.obdera.chinaacc.assistant.app.request.UserInfoRequest;
import com.obdera.chinaacc.assistant.app.settings.DayUseTimePrefs;
import com.obdera.chinaacc.assistant.app.settings.UserPrefs;
import com.obdera.chinaacc.assistant.app.util.AvatarCache;
import com.obdera.chinaacc.assistant.app.util.ToastUtil;
import com.obdera.chinaacc.assistant.app.util.ViewUtils;
import com.obdera.chinaacc.assistant.jpush.status.JPushStatus;
import com.obdera.chinaacc.assistant.app.ui.base.AppBaseActivity;
import com.obdera.chinaacc.assistant.faq.data.FaqAnswerCounter;
import com.obdera.chinaacc.assistant.huanxin.HuanxinInit;
import com.obdera.chinaacc.assistant.search.callback.ResultCallback;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.app.LoginRequest;
import com.obdera.frame.request.RequestLimiter;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.NetworkUtils;
import com.obdera.lib.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 登录Activity
 */

public class LoginAct extends AppBaseActivity implements View.OnClickListener,
		View.OnFocusChangeListener, UserInfoRequest.UserInfoCallback {
	private ImageView headLeftIcon;

	private TextView titleText, forgetPasswordText, registerText;

	private EditText accountInput, passwordInput;
	private Button loginButton;
	private UserPrefs settings;
	private User user;
	private String account, password;

	private UserInfoRequest profileTask;
	private PicUrlLoader userInfoTask;
	private boolean onlyFinish;
	private ScoreRequest studyRecordTask;
	private LocalDataDao userDao;
	private Class targetClass;
	private ArrayList<String> selectList;
	private String fromTag;
	private ImageView clearUsernameIcon;
	private ImageView showPwdIcon;
	private Intent navIntent;
	private Bundle extras;
	private boolean pwdVisible = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initDataSource sets text on titleText and headLeftIcon, so it must run after findViews
		// has looked them up; here it runs after super.onCreate.
		initDataSource();
	}

	/**
	 * 初始化数据源
	 */
	private void initDataSource() {
		user = new User();
		settings = UserPrefs.getInstance();
		userDao = new LocalDataDao();
		titleText.setText("账号登录");
		headLeftIcon.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initContentView() {
		setContentView(R.layout.act_login);
	}

	@Override
	protected void readIntentExtras() {
		super.readIntentExtras();
		// If targetClass is present, it is opened after login. If not, onlyFinish returns result
		// 500 instead of opening MainAct. extras keeps every incoming extra so it can be
		// forwarded.
		targetClass = (Class) getIntent().getSerializableExtra("classStr");
		onlyFinish = getIntent().getBooleanExtra("only_finish", false);
		selectList = getIntent().getStringArrayListExtra("select");
		fromTag = getIntent().getStringExtra("zw");
		extras = getIntent().getExtras();
	}

	@Override
	protected void findViews() {
		headLeftIcon = (ImageView) findViewById(R.id.iv_head_left);
		ViewUtils.expandTouchArea(headLeftIcon, 10, 10, 10, 10);
		titleText = (TextView) findViewById(R.id.tv_head_title);
		accountInput = (EditText) findViewById(R.id.user_account);
		passwordInput = (EditText) findViewById(R.id.user_password);
		loginButton = (Button) findViewById(R.id.login);
		forgetPasswordText = (TextView) findViewById(R.id.forget_psw);
		registerText = (TextView) findViewById(R.id.register);
		showPwdIcon = (ImageView) findViewById(R.id.iv_show_pwd);
		clearUsernameIcon = (ImageView) findViewById(R.id.iv_clear_username);
	}

	@Override
	protected void setListeners() {
		loginButton.setOnClickListener(this);
		forgetPasswordText.setOnClickListener(this);
		registerText.setOnClickListener(this);
		headLeftIcon.setOnClickListener(this);
		showPwdIcon.setOnClickListener(this);
		clearUsernameIcon.setOnClickListener(this);
		accountInput.setOnFocusChangeListener(this);
		accountInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {}

			@Override
			public void afterTextChanged(Editable arg0) {
				if (arg0.length() == 0) {
					if (clearUsernameIcon.isShown()) {
						clearUsernameIcon.setVisibility(View.INVISIBLE);
					}
				} else {
					if (!clearUsernameIcon.isShown()) {
						clearUsernameIcon.setVisibility(View.VISIBLE);
					}
				}

			}
		});
		// This listener replaces the setOnClickListener(this) call made above for the same icon,
		// so onClick never receives iv_clear_username.
		clearUsernameIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clearUsernameIcon.isShown()) {
					clearUsernameIcon.setVisibility(View.INVISIBLE);
					accountInput.setText("");
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_show_pwd:
			// Toggles between masked and plain text. The selection is reset to the end each time
			// so the cursor stays after the last character when the transformation changes.
			if (pwdVisible) {
				passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
				passwordInput.setSelection(passwordInput.length());
				showPwdIcon.setImageResource(R.drawable.ic_showpwd);
				pwdVisible = false;
			} else {
				passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				showPwdIcon.setImageResource(R.drawable.ic_hidepwd);
				passwordInput.setSelection(passwordInput.length());
				pwdVisible = true;
			}
			break;

		case R.id.login:
			doLogin();
			break;
		case R.id.forget_psw:
			navIntent = new Intent(this, FindPasswordAct.class);
			startActivity(navIntent);
			break;
		case R.id.register:
			navIntent = new Intent(this, RegisterWebActivity.class);
			// The target class and the original extras go to the registration page only when a
			// target was given.
			if (targetClass != null) {
				navIntent.putExtra("classStr", targetClass);
				if (extras != null) {
					navIntent.putExtras(extras);
				}
			}
			startActivity(navIntent);
			break;
		case R.id.iv_head_left:
			Intent intent = new Intent(this, MainAct.class);
			// For the "zw" tag the activity just finishes. Otherwise MainAct opens with the
			// second-to-last "select" entry, so ["1","3"] gives "1"; a list with fewer than two
			// entries gives "1".
			if (fromTag != null && fromTag.equals("zw")) {
				finish();
			} else if (selectList != null && selectList.size() >= 2) {
				intent.putExtra("select", selectList.get(selectList.size() - 2));
				startActivity(intent);
			} else {
				intent.putExtra("select", "1");
				startActivity(intent);
			}
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 执行登录帐号操作
	 */
	private void doLogin() {
		account = accountInput.getText().toString().trim();
		password = passwordInput.getText().toString().trim();
		// The checks run in order: empty account, empty password, password format, then network.
		// Only the first failing check shows its message.
		if (!StringUtils.isNotEmpty(account)) {
			ToastUtil.showIconToast(context, R.drawable.alert_icon_warn, "请输入账号");

		} else if (!StringUtils.isNotEmpty(password)) {
			ToastUtil.showIconToast(context, R.drawable.alert_icon_warn, "请输入密码");

		} else if (!StringUtils.isValidPassword(password)) {
			ToastUtil.showIconToast(context, R.drawable.alert_icon_warn, "密码格式有误");

		} else if (NetworkUtils.isNetworkAvailable(context)) {
			showLoadingMessage("正在登录...");
			// The result arrives in loginListener or errorListener. The loading dialog stays up
			// until one of them, or onUserInfo on success, dismisses it.
			BaseApplication
					.getInstance()
					.getRequestQueue()
					.add(new LoginRequest(context, account, password, errorListener,
							loginListener));


		} else {
			dismissLoadingDialog();
			com.obdera.lib.widget.ToastUtil.show(context, "网络连接异常");
		}
	}

	/**
	 * 开始获取用户个人档案的线程
	 */
	private void startProfileSync() {
		// user.getAvatarUrl() holds the uid set in loginListener, so this and the other sync
		// starters must run after that assignment.
		profileTask = new UserInfoRequest(context, this, user.getAvatarUrl());
		profileTask.requestUserInfo();
	}

	/**
	 * 开始获取服务器源的线程
	 */
	private void startStudyRecordSync() {
		studyRecordTask = new ScoreRequest(account, user.getAvatarUrl(), null);
		studyRecordTask.load();
	}

	/**
	 * 把User对象插入到数据库中
	 */
	private void saveUserToDb() {
		userDao.saveUser(user);
	}

	/**
	 * 开始获取用户头像的线程
	 */
	private void startUserInfoSync() {
		PicUrlLoader task = new PicUrlLoader(context, user.getAvatarUrl(), null);
		userInfoTask = task;
		userInfoTask.load();
	}

	@Override
	public void onUserInfo(User user) {
		// Only grade, birthday and signature are taken from the profile. Grade is then stored as
		// sex and signature as age in settings.
		this.user.setGrade(user.getGrade());
		this.user.setBirthday(user.getBirthday());
		this.user.setSignature(user.getSignature());
		settings.setSex(user.getGrade());
		if (!StringUtils.isEmpty(user.getBirthday())) {
			// The string is split as "provinceId,provinceName;cityId,cityName". For example,
			// "11,A;1101,B" gives province 11/A and city 1101/B. A part with fewer than two comma
			// fields, or no ";" at all, leaves that region's id and name empty.
			String p_c = user.getBirthday();
			String[] _p_c = p_c.split(";");
			String[] pro = _p_c[0].split(",");
			String[] city = _p_c.length > 1 ? _p_c[1].split(",") : new String[0];
			settings.setCityId(city.length > 1 ? city[0] : "");
			settings.setCityName(city.length > 1 ? city[1] : "");
			settings.setProvinceId(pro.length > 1 ? pro[0] : "");
			settings.setProvinceName(pro.length > 1 ? pro[1] : "");
		} else {
			settings.setCityId("");
			settings.setCityName("");
			settings.setProvinceId("");
			settings.setProvinceName("");
		}
		settings.setAge(user.getSignature());
		dismissLoadingDialog();
		com.obdera.lib.widget.ToastUtil.show(context, "登录成功");
		saveUserToDb();
		cacheCourseList();

		// TodayStudyTimeRequest's result starts StudyTimeLoader, and that result decides the
		// last-use date. navigateAfterLogin below runs right after request() without waiting, so
		// these callbacks can fire after this activity has finished.
		TodayStudyTimeRequest todayStudyTimeRequest = new TodayStudyTimeRequest(
				context, new ResultCallback() {
					@Override
					public void onResult(android.os.Message msg) {
						StudyTimeLoader loader = new StudyTimeLoader(context,
								new ResultCallback() {
									@Override
									public void onResult(Message msg) {
										try {
											// 本地有时间大于0，用天数，无时间大于0用本地时间和天数或只用天数
											Calendar calendar = Calendar
													.getInstance();
											// Adding 0 days keeps the calendar on today, so
											// beforeDate first holds today's date.
											calendar.add(Calendar.DAY_OF_MONTH,
													0);
											SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
													"yyyy-MM-dd");
											String beforeDate = simpleDateFormat
													.format(calendar.getTime());

											// 获取今天使用的时间

											String dayTime = DayUseTimePrefs
													.getInstance().getValue(
															beforeDate);
											// When today has no recorded time (empty or "0"),
											// yesterday is checked. Yesterday is stored as the
											// last-use date only if it has time, and then
											// updateStudyDays runs in either case. When today has
											// time, only today's date is stored.
											if (StringUtils.isEmpty(dayTime)
													|| "0".equals(dayTime)) {
												calendar.add(
														Calendar.DAY_OF_MONTH,
														-1);
												beforeDate = simpleDateFormat
														.format(calendar
																.getTime());
												// 获取昨天使用的时间

												dayTime = DayUseTimePrefs
														.getInstance().getValue(
																beforeDate);
												if (!StringUtils.isEmpty(dayTime) && !"0".equals(dayTime)) {
													// 昨天有使用时间，将昨天的日期存进prefs
													settings.setLastUseDate(beforeDate);
												}
												updateStudyDays();
											} else {
												// 今天有使用时间，将今天的日期存进prefs
												settings.setLastUseDate(beforeDate);
											}

										} catch (Exception e) {
											e.printStackTrace();
										}

									}
								});
						loader.load();
					}
				});
		todayStudyTimeRequest.request();
		navigateAfterLogin();
	}

	/**
	 * 两个时间相差的天数
	 * 
	 */
	public static int daysBetween(Date date1, Date date2) {
		// A null date on either side counts as 0 days apart.
		if (date1 == null || date2 == null) {
			return 0;
		}
		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(date1);
		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(date2);
		// 保证第二个时间一定大于第一个时间
		if (cal1.after(cal2)) {
			Calendar swap = cal1;
			cal1 = cal2;
			cal2 = swap;
		}
		// This counts calendar days and ignores time of day. For example, day 364 of a 365-day
		// year to day 2 of the next year gives 2 - 364 = -362; the loop then adds 365, giving 3.
		int days = cal2.get(Calendar.DAY_OF_YEAR) - cal1.get(Calendar.DAY_OF_YEAR);
		int y2 = cal2.get(Calendar.YEAR);
		if (cal1.get(Calendar.YEAR) != y2) {
			cal1 = (Calendar) cal1.clone();
			do {
				// 得到当年的实际天数
				days += cal1.getActualMaximum(Calendar.DAY_OF_YEAR);
				cal1.add(Calendar.YEAR, 1);
			} while (cal1.get(Calendar.YEAR) != y2);
		}
		return days;
	}

	private boolean isRecentDate(String date) {
		boolean isRecentDate = false;
		if (!TextUtils.isEmpty(date)) {
			// The stored date is read as midnight of that day. The result is 0 for today and 1 for
			// a neighbouring day; because daysBetween swaps its arguments, a date one day ahead
			// also gives 1.
			int deDays = daysBetween(DateUtils.parseDateTime(date + " 00:00:00"),
					new Date());

			if (deDays == 1 || deDays == 0) {
				isRecentDate = true;
			}
		}
		return isRecentDate;

	}

	// 更新studyDays
	private void updateStudyDays() {
		UserPrefs prefs = UserPrefs.getInstance();
		String lastUseDay = UserPrefs.getInstance().getLastUseDate();
		// If the last use was the day before today, the streak grows by one; if it was today, the
		// streak is unchanged; any other or empty date resets it to 1. Today then becomes the
		// last-use date.
		if (isRecentDate(lastUseDay)) {
			if (!lastUseDay.equals(DateUtils.formatDate(new Date()))) {
				prefs.setContinuousDays(prefs.getContinuousDays() + 1);
			}
		} else {
			prefs.setContinuousDays(1);
		}
		prefs.setLastUseDate(DateUtils.formatDate(new Date()));
	}

	/**
	 * 登录成功后跳转到当前的界面
	 */
	private void navigateAfterLogin() {
		// targetClass takes precedence over onlyFinish, and both take precedence over MainAct.
		// MainAct gets the last "select" entry (default "1") and "again" set to "0".
		if (targetClass != null) {
			Intent intent = new Intent(context, targetClass);
			if (extras != null) {
				intent.putExtras(extras);
			}
			startActivity(intent);
		} else if (onlyFinish) {
			setResult(500);
			finish();
			return;
		} else {
			Intent intent = new Intent(context, MainAct.class);
			intent.putExtra("select", selectList != null && !selectList.isEmpty() ? selectList.get(selectList.size() - 1) : "1");
			intent.putExtra("again", "0");
			startActivity(intent);
		}
		finish();
	}

	private void cacheCourseList() {
		SubscribeDao dao = new SubscribeDao();
		// Only when at least one subscribed book exists is the list saved back with the flag
		// false.
		List<Book> bookList = dao.getSubscribedBooks("");
		if (bookList == null || bookList.size() == 0) {
			return;
		}
		dao.saveSubscriptions(bookList, false);

	}

	Response.Listener<ContentValues> loginListener = new Response.Listener<ContentValues>() {
		@Override
		public void onResponse(ContentValues values) {
			// A null response is reported as a failure, just like an unknown code.
			if (values == null) {
				dismissLoadingDialog();
				com.obdera.lib.widget.ToastUtil.show(context, "登录失败，请稍后重试");
				return;
			}
			String code = (String) values.get("code");
			// Code "0" is success. The listed negative codes each have their own message, and any
			// other code gets the generic failure toast. On success the dialog is left open for
			// onUserInfo to close.
			if ("0".equals(code)) {
				// The response is kept in User's fields as they stand: uid in avatarUrl, username
				// in qq, sid in mobile, imgurl in major and the typed password in realName. Later
				// calls read them back from those fields.
				user.setAvatarUrl((String) values.get("uid"));
				user.setQq((String) values.get("username"));
				user.setMobile((String) values.get("sid"));
				user.setMajor((String) values.get("imgurl"));
				user.setRealName(password);
				settings.setUid(user.getAvatarUrl());
				settings.setUserName(user.getQq());
				// When the stored image URL for this uid differs from the new imgurl, the cached
				// avatar is dropped so the new one can be fetched.
				if (!user.getMajor().equals(settings.getImageUrl(user.getAvatarUrl()))) {
					AvatarCache.getInstance().remove(user.getAvatarUrl(), context);
				}
				settings.saveImageUrl(user.getAvatarUrl(), user.getMajor());
				settings.setPassword(password);
				// 设置为登陆状态
				PageExtra.setSid((String) values.get("sid"));
				PageExtra.setUid((String) values.get("uid"));
				PageExtra.setUserName((String) values.get("username"));
				PageExtra.setLoggedIn(true);
				// syncRecordsIfNeeded reads PageExtra's login flag, uid and username, so it must
				// follow the setters above.
				syncRecordsIfNeeded();
				JPushStatus.sendLoginBroadcast(context, true);
				startProfileSync();
				startUserInfoSync();
				startStudyRecordSync();

				syncFaq();

				new HuanxinInit().registerIm();
				
				
			} else if ("-4".equals(code)) {
				dismissLoadingDialog();
				ToastUtil.showIconToast(context, R.drawable.alert_icon_warn,
						"输入密码错误");
			} else if ("-1".equals(code)) {
				dismissLoadingDialog();
				ToastUtil.showIconToast(context, R.drawable.alert_icon_warn,
						"输入账号有误");
			} else if ("-5".equals(code)) {
				dismissLoadingDialog();
				ToastUtil.showIconToast(context, R.drawable.alert_icon_warn,
						"账号不存在");
			} else if ("-12".equals(code)) {
				dismissLoadingDialog();
				ToastUtil.showIconToast(context, R.drawable.alert_icon_warn,
						"账号登录设备过多");

			} else {
				dismissLoadingDialog();
				com.obdera.lib.widget.ToastUtil.show(context, "登录失败，请稍后重试");
			}

		}

	};
	/**
	 * 接口返回失败
	 */
	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			dismissLoadingDialog();
			com.obdera.lib.widget.ToastUtil.show(context, "登录失败");
		}
	};

	// 同步做题
	public void syncRecordsIfNeeded() {
		if (!PageExtra.isLoggedIn()) {
			return;
		}
		// The limiter key is the uid with "2" appended. The same key is passed to AddScoreRequest,
		// and the submit is skipped when RequestLimiter.canRequest refuses it.
		String key = PageExtra.getUid() + "2";
		if (!RequestLimiter.canRequest(1, key)) {
			return;

		}
		// Nothing is sent when there is no pending credit record or the network is down.
		Credits credit = userDao.getGoldTask("2");
		if (credit != null && NetworkUtils.isNetworkAvailable(context)) {
			AddScoreRequest addScoreReuest = new AddScoreRequest(context,
					PageExtra.getUid(), PageExtra.getUserName(), key,
					credit, null);
			addScoreReuest.submitScore();
		}
	}

	// 同步常见问题
	private void syncFaq() {

		// The FAQ answer count is requested on a new thread, off the main thread, and nothing
		// waits for its result.
		new Thread() {
			@Override
			public void run() {
				FaqAnswerCounter.getInstance(context).requestAnswerCount();
			}
		}.start();
	}

	

	/*
	 * 登录页面各控件的焦点变化的监听
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only the account field is handled. The clear icon shows only while that field has focus
		// and holds text.
		switch (v.getId()) {
		case R.id.user_account:
			//判断用户名的获取与焦点，进行清除用户名按钮的显示与否
			if (hasFocus) {
				String username = accountInput.getText().toString();
				if (username != null && username.length() > 0) {
					if (!clearUsernameIcon.isShown()) {
						clearUsernameIcon.setVisibility(View.VISIBLE);
					}

				} else {
					if (clearUsernameIcon.isShown()) {
						clearUsernameIcon.setVisibility(View.INVISIBLE);
					}

				}
			} else {
				if (clearUsernameIcon.isShown()) {
					clearUsernameIcon.setVisibility(View.INVISIBLE);
				}

			}
			break;

		}

	}

	/**
	 * 系统返回按钮返回数据
	 */
	@Override
	public void onBackPressed() {
		// Follows the same rule as the header back icon: finish for "zw", otherwise MainAct with
		// the second-to-last "select" entry or "1".
		Intent intent1 = new Intent(this, MainAct.class);
		if (fromTag != null && fromTag.equals("zw")) {
			finish();
		} else if (selectList != null && selectList.size() >= 2) {
			intent1.putExtra("select", selectList.get(selectList.size() - 2));
			startActivity(intent1);
		} else {
			intent1.putExtra("select", "1");
			startActivity(intent1);

		}
		finish();
	}
}
