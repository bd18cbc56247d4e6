/*
 * Shows the signed-in user's study statistics: today's study time, consecutive days, longest
 * record and total time, all read from UserPrefs, plus an hourly-count chart and a daily-duration
 * chart. onStart first fills the text views from local values. When online, it then starts three
 * background chains, each of which uploads or syncs data, reloads it, and redraws one chart or the
 * text views. The share button requires a uid; it syncs study time first and then calls share(),
 * which fetches a signed share URL and opens SharePopup. A one-time tip view is inflated from a
 * ViewStub, and closing it turns the tip off for good. onDestroy runs a silent sync when a user is
 * logged in.
 */
package com.obdera.chinaacc.assistant.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.app.entity.PageExtra;
import com.obdera.chinaacc.assistant.app.fragment.base.MyUtils;
import com.obdera.chinaacc.assistant.app.request.ShareUrlRequest;
import com.obdera.chinaacc.assistant.app.request.StudyCountLoader;
import com.obdera.chinaacc.assistant.app.request.StudyTimeLoader;
import com.obdera.chinaacc.assistant.app.request.TodayStudyTimeRequest;
import com.obdera.chinaacc.assistant.app.settings.UserPrefs;
import com.obdera.chinaacc.assistant.app.task.SynStudyTimeTask;
import com.obdera.chinaacc.assistant.app.task.UploadPerDayUseTimeTask;
import com.obdera.chinaacc.assistant.app.task.UploadStudyStatisticsTask;
import com.obdera.chinaacc.assistant.app.ui.StudyNewsListAct;
import com.obdera.chinaacc.assistant.app.util.AppConfig;
import com.obdera.chinaacc.assistant.app.view.SharePopup;
import com.obdera.chinaacc.assistant.search.callback.ResultCallback;
import com.obdera.chinaacc.assistant.widget.LineChartView;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.EncryptUtil;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.NetworkUtils;
import com.obdera.lib.util.StringUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 学霸向前冲
 */
public class HeroAdvanceFragment extends Fragment implements View.OnClickListener {

	/**
	 * Filled only by updateStudyTimeViews, from UserPrefs values.
	 */
	private TextView hourText;
	private TextView minuteText;
	private TextView daysText;
	private TextView totalTimeText;
	private TextView longestText;

	private TextView titleText;
	/**
	 * Non-null only when the tip preference was true during initViews; closeButton is wired only
	 * in that case, so the imb_heroClose branch of onClick can run only when tipView exists.
	 */
	private View tipView;
	// 关闭提示按钮
	private ImageButton closeButton;

	private ImageView shareButton;

	private RelativeLayout.LayoutParams containerLayoutParams;
	private LinearLayout containerLayout;
	private LineChartView timesChart;
	private LineChartView durationChart;
	private ImageView newsButton;

	// 分享
	private SharePopup sharePopup;
	/**
	 * One helper shared by the share flow and the onStart loaders. It is created in onCreate,
	 * which runs before onCreateView, so it exists before any click can arrive.
	 */
	private MyUtils loadingHelper;
	private View rootView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadingHelper = new MyUtils();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment returns the view and the framework attaches
		// it.
		rootView = inflater.inflate(R.layout.act_hero_advance, container, false);
		initPopup();
		// initViews must run before bindListeners, because bindListeners uses shareButton and
		// newsButton, which initViews looks up.
		initViews();
		bindListeners();
		return rootView;
	}

	protected void initPopup() {
		sharePopup = new SharePopup(getActivity());
	}

	protected void initViews() {
		timesChart = (LineChartView) rootView.findViewById(R.id.times_chart);
		durationChart = (LineChartView) rootView
				.findViewById(R.id.duration_chart);
		hourText = (TextView) rootView.findViewById(R.id.tv_hour_heroAdvance);
		minuteText = (TextView) rootView
				.findViewById(R.id.tv_minute_heroAdvance);
		daysText = (TextView) rootView.findViewById(R.id.tv_days_heroAdvance);
		totalTimeText = (TextView) rootView
				.findViewById(R.id.tv_totalTime_heroAdvance);
		longestText = (TextView) rootView
				.findViewById(R.id.tv_longest_heroAdvance);
		shareButton = (ImageView) rootView.findViewById(R.id.iv_head_right);
		shareButton.setVisibility(View.VISIBLE);
		shareButton.setImageResource(R.drawable.hero_title_right_selector);
		titleText = (TextView) rootView.findViewById(R.id.tv_head_title);
		titleText.setText("学霸向前冲");

		newsButton = (ImageView) rootView.findViewById(R.id.iv_head_right2);

		containerLayout = (LinearLayout) rootView
				.findViewById(R.id.container_heroAdvance);

		// The ViewStub is inflated only while the tip is enabled; once the close button clears the
		// preference, later screens never inflate it.
		if (UserPrefs.getInstance().isShowHeroTip()) {

			ViewStub viewStub = (ViewStub) rootView
					.findViewById(R.id.stub_tip_hero);
			tipView = viewStub.inflate();
			closeButton = (ImageButton) tipView
					.findViewById(R.id.imb_heroClose);
			closeButton.setOnClickListener(this);
			containerLayoutParams = (RelativeLayout.LayoutParams) containerLayout
					.getLayoutParams();
		}
	}

	protected void bindListeners() {
		shareButton.setOnClickListener(this);
		newsButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_head_right2: {
			startActivity(new Intent(getActivity(), StudyNewsListAct.class));
			break;
		}
		case R.id.iv_head_right: {
			// Sharing needs a logged-in uid; with an empty uid, only a toast is shown and no
			// dialog is opened.
			if (TextUtils.isEmpty(PageExtra.getUid())) {
				Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
				return;
			}
			// This dialog is closed later by fetchShareInfo's failure paths or by share()'s
			// response, error and offline branches.
			loadingHelper.showDialog(getActivity(), "请稍候...");
			fetchShareInfo(true);
			break;

		}

		case R.id.imb_heroClose: {
			tipView.setVisibility(View.GONE);
			UserPrefs.getInstance().setShowHeroTip(false);
			break;
		}
		default:
			break;
		}

	}

	// 同步学习时长，需要时再进行分享
	private void fetchShareInfo(final boolean showLoading) {
		// showLoading true means a user-started share: the dialog is open and share() follows a
		// successful sync. False means the silent sync from onDestroy, which shows no UI.
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			new Thread(new SynStudyTimeTask(new ResultCallback() {

				@Override
				public void onResult(Message msg) {
					switch (msg.what) {
					// A result of 0 means the sync succeeded. In share mode, share() takes over
					// closing the dialog.
					case 0:
						if (showLoading) {
							share();
						} else {
							// dismissDialog does nothing unless a dialog is showing, so the silent
							// path stays invisible.
							loadingHelper.dismissDialog();
						}
						break;
					
					// Any non-zero result closes the dialog without sharing and without a toast.
					default:
						loadingHelper.dismissDialog();
						break;
					}
				}
			})).start();
		} else {
			// When offline and called silently from onDestroy(), nothing is shown because no dialog
			// was opened.
			if (showLoading) {
				loadingHelper.dismissDialog();
				Toast.makeText(getActivity(), "操作失败，请联网重试。",
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * 分享
	 */
	public void share() {
		if (NetworkUtils.isNetworkAvailable(getActivity()) == true) {
			String time = DateUtils.getCurrentDateTime();
			String uid = PageExtra.getUid();
			String version = PageExtra.getVersion();
			// Today's study seconds are stored under today's formatted date key and sent as a
			// decimal string.
			String todayStudyTime = "" + UserPrefs.getInstance()
					.getLongValue(DateUtils.formatDate(new Date()));
			// The signature concatenates uid, the platform source "2", the app version and the time;
			// the order must match platformSource and version below.
			String pkey = EncryptUtil.encrypt(uid + "2" + version + time
					+ AppConfig.getPersonalKey());
			Map<String, String> params = new HashMap<String, String>();
			params.put("time", time);
			params.put("uid", uid);
			params.put("platformSource", "2");
			params.put("version", version);
			params.put("todayStudyTime", todayStudyTime);
			params.put("pkey", pkey);
			// appendParams adds the map entries to the getShareUrl endpoint as query parameters.
			String url = StringUtils.appendParams(AppConfig.getMemberApi()
					+ "/mobile/bookteaching/getShareUrl.shtm", params);
			Logger.debug("getShareUrl", url);
			ShareUrlRequest request = new ShareUrlRequest(url,
					new Response.Listener<Map<String, String>>() {

						@Override
						public void onResponse(Map<String, String> response) {
							// The dialog is dismissed before the getActivity check, so it still
							// closes when the fragment has detached while the request was pending.
							String code = response.get("code");
							loadingHelper.dismissDialog();
							// Without an activity there is no window for toasts or the popup, so
							// the response is dropped.
							if (getActivity() == null) {
								return;
							}
							// A code of "1" means success. Any other non-blank code shows the
							// server's msg. A missing or blank code shows a generic failure toast.
							if (code != null && !TextUtils.isEmpty(code.trim())) {
								if ("1".equals(code.trim())) {
									String hours = response.get("hour");
									String iconUrl = response.get("iconUrl");

									if (TextUtils.isEmpty(iconUrl)) {
										iconUrl = "";
									}
									String minutes = response.get("minute");
									String name = response.get("fullName");
									if (TextUtils.isEmpty(name)) {
										name = "";
									}
									// The note handed to the popup is the share-picture URL built
									// below.
									String note = buildShareImageUrl(iconUrl,
											name, hours, minutes);

									sharePopup.setHours(hours);
									sharePopup.setMinutes(minutes);
									sharePopup.setNote(note);
									// The popup is anchored to the window's decor view at the
									// bottom center.
									sharePopup.showPopup(true, getActivity()
											.getWindow().getDecorView(),
											Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
								} else {
									String msg = response.get("msg");
									Toast.makeText(getActivity(), msg,
											Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(getActivity(), "操作失败，请重试",
										Toast.LENGTH_SHORT).show();
							}

						}

						// Signs uid + time + personal key and keeps only characters 8 through 23
						// (16 characters) of the encrypted result. The encrypted string must
						// therefore be at least 24 characters long, or substring throws.
						private String buildShareImageUrl(String iconUrl,
								String name, String hours, String minutes) {

							String time = DateUtils.getCurrentDateTime();
							String uid = PageExtra.getUid();
							String pkey = EncryptUtil.encrypt(uid + time
									+ AppConfig.getPersonalKey()).substring(8,
									24);

							// The time is concatenated into the URL by hand rather than through
							// appendParams, so its space is replaced with %20 here.
							String sharePicUrl = "http://member.study-portal.example/mobile/wap/jczs/sharePic.shtm?time="
									+ time.replace(" ", "%20")
									+ "&uid="
									+ uid + "&pkey=" + pkey;

							return sharePicUrl;
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							loadingHelper.dismissDialog();
							Toast.makeText(getActivity(), "操作失败，请重试。",
									Toast.LENGTH_SHORT).show();
							Logger.error("main", "error");

						}
					});
			// Volley delivers both listeners on the main thread, which allows the toast and popup
			// calls above.
			BaseApplication.getInstance().getRequestQueue().add(request);
		} else {
			loadingHelper.dismissDialog();
			Toast.makeText(getActivity(), "操作失败，请联网重试。", Toast.LENGTH_SHORT)
					.show();
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		// Both branches render local values first, so the screen is filled even offline; the
		// online branch then refreshes from the server.
		if (!NetworkUtils.isNetworkAvailable(getActivity())) {
			updateStudyTimeViews();
		} else {
			updateStudyTimeViews();

			loadingHelper.showDialog(getActivity(), "请稍候...");
			// After statistics are uploaded (result 0), the study-count data is reloaded and the
			// hourly chart redrawn. Any other result leaves the chart unchanged.
			new Thread(new UploadStudyStatisticsTask(true,
					new ResultCallback() {
						@Override
						public void onResult(Message msg) {
							switch (msg.what) {
							case 0:
								new StudyCountLoader(getActivity(),
										new ResultCallback() {

											@Override
											public void onResult(Message msg) {
												timesChart.refreshHourData();
												loadingHelper.dismissDialog();
											}
										}).load();
								break;
							default:
								break;
							}
						}
					})).start();

			// 上传并刷新每日学习时长
			new Thread(new UploadPerDayUseTimeTask(new ResultCallback() {

				@Override
				public void onResult(Message msg) {
					switch (msg.what) {
					case 0:
						new StudyTimeLoader(getActivity(),
								new ResultCallback() {

									@Override
									public void onResult(Message msg) {
										durationChart.refreshDayData();
										loadingHelper.dismissDialog();
									}
								}).load();
						break;
					default:
						break;
					}
				}
			})).start();

			/**
			 * 计算今天的时长
			 */

			new Thread(new SynStudyTimeTask(new ResultCallback() {

				// Whatever the sync result, today's time is requested again and the text views are
				// re-rendered from the updated prefs.
				@Override
				public void onResult(Message msg) {
					new TodayStudyTimeRequest(getActivity(),
							new ResultCallback() {

								@Override
								public void onResult(Message msg) {
									updateStudyTimeViews();
									loadingHelper.dismissDialog();
								}
							}).request();
				}
			})).start();
			loadingHelper.dismissDialog();
		}

	}

	/**
	 * 更新时间显示
	 */
	private void updateStudyTimeViews() {
		// Today's seconds, truncated to whole minutes. Example: 5430 s becomes 90 min, so hour 1
		// and minute 30, shown as "1" and "30".
		long timeSecond = UserPrefs.getInstance().getLongValue(
				DateUtils.formatDate(new Date()));
		// 将上面本地的秒,先变成分钟，并去掉秒
		long timeMinute = timeSecond / 60;
		int hour = (int) (timeMinute / 60);
		int minute = (int) (timeMinute % 60);
		hour = hour > 24 ? 23 : hour;
		hourText.setText(hour + "");
		minuteText.setText(formatTwoDigits(minute));
		int days = UserPrefs.getInstance().getContinuousDays();
		daysText.setText(days + "天");

		// The longest single-day record in seconds, written by AppBaseFragment.onPause.
		long longestTime = UserPrefs.getInstance().getLongestRecord();
		// 将秒变成时分、分，再把秒去掉
		String longest = formatDuration(longestTime);
		longestText.setText(longest);

		/**
		 * 这里进行判断，最高记录必须小于学习时间，
		 */
		long totalTime = UserPrefs.getInstance().getTotalUseTime();
		// Total time is raised to at least the longest record and saved back, so the total shown
		// never falls below one day's record.
		if (totalTime < longestTime) {
			UserPrefs.getInstance().setTotalUseTime(longestTime);
			totalTime = longestTime;
		}

		String totalTimeStr = formatDuration(totalTime);
		totalTimeText.setText(totalTimeStr);

	}

	/**
	 * 格式化时间
	 * 
	 * @param seconds
	 * @return 根据时间的长短选择格式，注意：无论时间多长总返回分钟
	 */
	private String formatDuration(long seconds) {
		// 先变为分钟,并去掉秒
		long longestMinutes = seconds / 60;
		// 分钟变为小时
		long longestHours = longestMinutes / 60;
		long days = longestHours / 24;
		longestHours = longestHours % 24;
		longestMinutes = longestMinutes % 60;
		days = days > 24 ? 23 : days;
		String dayText = days > 0 ? (days + "天") : "";
		String hourText = longestHours > 0 ? (longestHours + "时") : "";
		String minuteText = longestHours > 0 ? longestMinutes + "分"
				: longestMinutes + "分钟";

		String str = dayText + hourText + minuteText;
		return str;
	}

	/**
	 * 数字不足两位0补足两位
	 * 
	 * @param digit
	 */
	private CharSequence formatTwoDigits(int digit) {
		// Pads single digits, for example 5 becomes "05". Minutes come from % 60 of a non-negative
		// value, so the input here is 0 to 59.
		if (digit < 10) {
			return "0" + digit;
		}
		return digit + "";
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		String uid = PageExtra.getUid();
		// Runs the sync silently (showLoading false) only when a non-blank uid exists, so nothing
		// is shown as the fragment goes away.
		if (uid != null && !TextUtils.isEmpty(uid.trim())) {
			// 已登录时预先同步学习时长
			fetchShareInfo(false);
		}

	}
}
