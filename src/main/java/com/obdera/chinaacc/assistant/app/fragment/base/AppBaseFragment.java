/*
 * Adds study-time bookkeeping to the BaseFragment activity lifecycle, along with loading-dialog
 * helpers and a chat notification. When the study switch is on, onPause takes the seconds since
 * BaseFragment.onResume set startTime and adds them to total time, today's seconds, today's
 * minutes, the longest record and a pending unsent total. It also records the pause moment and
 * marks the current hour. onResume marks the hour again; if more than an hour has passed since the
 * last pause, it uploads the pending seconds and resets them to zero.
 */
package com.obdera.chinaacc.assistant.app.fragment.base;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.obdera.chinaacc.assistant.app.settings.DayUseTimePrefs;
import com.obdera.chinaacc.assistant.app.settings.HourTotalCountPrefs;
import com.obdera.chinaacc.assistant.app.settings.UserPrefs;
import com.obdera.chinaacc.assistant.app.task.UploadLastStudyTimeTask;
import com.obdera.chinaacc.assistant.app.util.LoadingDialog;
import com.obdera.chinaacc.assistant.app.ui.ModelApplication;
import com.obdera.chinaacc.assistant.faq.util.FaqDateUtils;
import com.obdera.chinaacc.assistant.huanxin.ui.ChatAllHistoryActivity;
import com.obdera.chinaacc.assistant.huanxin.utils.MessageUtils;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.lib.util.DateUtils;
import com.easemob.chat.EMMessage;
import com.easemob.util.EasyUtils;

import java.util.Date;

public class AppBaseFragment extends BaseFragment {

	/**
	 * Set in initApp, which BaseFragment.onCreate calls before this class's onCreate body runs.
	 */
	public ModelApplication app;
	LoadingDialog loadingDialog;
	protected NotificationManager notificationManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned after super.onCreate, which already ran the init hooks, so those hooks cannot
		// use notificationManager.
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		BaseApplication base = (BaseApplication) getApplication();
		base.getActivityManager().removeActivity(this);
	}

	@Override
	protected void beforeInit() {
	}

	@Override
	protected void initApp() {
		app = (ModelApplication) getApplication();
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void loadData() {

	}

	@Override
	protected void afterInit() {
	}

	@Override
	protected void onRelease() {
	}

	// ======================================<进度对话框与loading>===================================

	/**
	 * 弹出数据加载的对话框
	 */
	public void showLoading(int name) {
		// The dialog is built once and reused, so name takes effect only when the dialog is
		// created; hideLoading clears it so the next call builds a new one with the new name.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this, name,
					android.R.style.Theme_Translucent_NoTitleBar);
		}
		if (!this.isFinishing() && !loadingDialog.isShowing()) {
			loadingDialog.show();

		}

	}

	/**
	 * 弹出数据加载的对话框
	 */
	public void showLoading(String name) {
		// Same as the int version, but it also skips creation while finishing and logs any
		// exception instead of throwing.
		try {
			if (!this.isFinishing()) {
				if (loadingDialog == null) {
					loadingDialog = new LoadingDialog(this, name,
							android.R.style.Theme_Translucent_NoTitleBar);
				}
				if (!this.isFinishing() && !loadingDialog.isShowing()) {
					loadingDialog.show();

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 隐藏加载对话框
	 */
	public void hideLoading() {
		// Clearing the reference makes the next showLoading build a fresh dialog. While finishing,
		// nothing is dismissed and the reference is kept.
		if (!this.isFinishing() && loadingDialog != null
				&& loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}

	}

	// ======================================</进度对话框与loading>===================================

	@Override
	public void onPause() {
		super.onPause();
		if (UserPrefs.getInstance().isStudySwitch()) {
			// Uses the startTime set in BaseFragment.onResume; super.onPause has already read it
			// and does not reset it. Example: 90 500 ms on screen gives 90 s.
			long stayTime = (System.currentTimeMillis() - startTime) / 1000;
			// Read before any write, so "totalTime + stayTime" below is today's new value.
			long totalTime = UserPrefs.getInstance().getLongValue(
					DateUtils.formatDate(new Date()));
			// 学习总时长
			UserPrefs.getInstance().setTotalUseTime(
					UserPrefs.getInstance().getTotalUseTime() + stayTime);
			// 一天的学习时长
			UserPrefs.getInstance().setLongValue(DateUtils.formatDate(new Date()),
					totalTime + stayTime);
			Logger.info(
					logTag,
					DateUtils.formatDate(new Date())
							+ " 界面显示总时长："
							+ UserPrefs.getInstance().getLongValue(
									DateUtils.formatDate(new Date())) + "秒");

			// Stored as whole minutes in text form; for example, 3000 + 90 = 3090 s is saved as
			// "51".
			DayUseTimePrefs.getInstance().putValue(
					DateUtils.formatDate(new Date()),
					"" + (totalTime + stayTime) / 60);

			// 如果当前这一刻，总时长大于最高记录，给最高记录重新赋值
			long total = UserPrefs.getInstance().getLongValue(
					DateUtils.formatDate(new Date()));
			if (UserPrefs.getInstance().getLongestRecord() < total) {
				UserPrefs.getInstance().setLongestRecord(total);
			}

			String curDate = FaqDateUtils.formatHour(new Date());
			HourTotalCountPrefs.getInstance().markHour(curDate);

			// 累计未上传的学习时长，供之后上传
			long timePause = UserPrefs.getInstance().getLastStudyTime();
			timePause = timePause + stayTime;
			UserPrefs.getInstance().setLastStudyTime(timePause);
			// 记录应用最后一次暂停的时间
			UserPrefs.getInstance().setResumePause(System.currentTimeMillis());
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		if (UserPrefs.getInstance().isStudySwitch()) {
			// 记录当前小时应用在前台
			String curDate = FaqDateUtils.formatHour(new Date());
			HourTotalCountPrefs.getInstance().markHour(curDate);

			long timePause = UserPrefs.getInstance().getResumePause();
			if (timePause >= 0) {
				// 当上次暂停到当前启动的时间差大于1小时时，上传上次统计的数据
				if (System.currentTimeMillis() - timePause > 1 * 60 * 60 * 1000) {

					new Thread(new UploadLastStudyTimeTask(UserPrefs
							.getInstance().getLastStudyTime(), null)).start();
					UserPrefs.getInstance().setLastStudyTime(0);
				}
			}

		}
	}

	protected void showChatNotification(EMMessage message) {
		// The notification is built only when the app is in the foreground.
		if (EasyUtils.isAppRunningForeground(this)) {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					this).setSmallIcon(getApplicationInfo().icon)
					.setWhen(System.currentTimeMillis()).setAutoCancel(true);

			String ticker = MessageUtils.getMessageDigest(message, this);
			if (message.getType() == EMMessage.Type.TXT)
				ticker = ticker.replaceAll("\\[.{2,3}\\]", "[表情]");
			builder.setContentText(message.getFrom() + ": " + ticker);

			Intent intent = new Intent(this, ChatAllHistoryActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// Uses request code 11 and FLAG_ONE_SHOT, so the pending intent can fire only once.
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 11,
					intent, PendingIntent.FLAG_ONE_SHOT);
			builder.setContentIntent(pendingIntent);

			Notification notification = builder.getNotification();

			notificationManager.notify(11, notification);
			notificationManager.cancel(11);

		}
	}

}
