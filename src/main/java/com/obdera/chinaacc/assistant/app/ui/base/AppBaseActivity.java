/*
 * Base activity that adds a shared loading dialog, usage-time bookkeeping and chat notifications
 * on top of BaseActivity. While the user is logged in, onPause adds the seconds since startTime to
 * the total, per-day and pending-study counters in UserPrefs and records the pause moment.
 * onResume compares that moment with the clock and uploads the pending study time once more than
 * an hour has passed. The initLayout-to-release hooks are empty, and onDestroy removes the
 * activity from the application's activity manager.
 */
package com.obdera.chinaacc.assistant.app.ui.base;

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
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.lib.util.DateUtils;
import com.easemob.chat.EMMessage;
import com.easemob.util.EasyUtils;

import java.util.Date;

/**
 * 基础activity
 *
 */
public class  AppBaseActivity extends BaseActivity {


	public ModelApplication modelApp;
    protected NotificationManager notificationManager;

	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
        // Used by showNewMessageNotification to post and cancel its notification.
        notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		BaseApplication model = (BaseApplication)getApplication();
		model.getAppManager().removeActivity(this);
	}
	@Override
	protected void initLayout() {

	}

	@Override
	protected void initData() {
		modelApp = (ModelApplication) getApplication();

	}

	@Override
	protected void findViews() {

	}

	@Override
	protected void setListeners() {

	}

	@Override
	protected void initHandler() {

	}

	@Override
	protected void release() {
	}


	// -------------------------加载提示
	LoadingDialog loadingDialog;

	/**
	 * 显示加载中对话框
	 *
	 * @param message
	 */
	public void showLoadingDialog(int message) {
		// Unlike showLoadingMessage, this creates the dialog even while the activity is finishing,
		// but shows it only when the activity is not finishing.
		if (loadingDialog == null)
			loadingDialog = new LoadingDialog(this, message,
					android.R.style.Theme_Translucent_NoTitleBar);
		if (!isFinishing() && !loadingDialog.isShowing())
			loadingDialog.show();
	}

	/**
	 * 显示加载中对话框
	 *
	 * @param message
	 */
	public void showLoadingMessage(String message) {
		// Any exception from creating or showing the dialog is printed and swallowed, so the
		// caller carries on without a dialog.
		try {
			if (!isFinishing()) {
				if (loadingDialog == null)
					loadingDialog = new LoadingDialog(this, message,
							android.R.style.Theme_Translucent_NoTitleBar);
				if (!isFinishing() && !loadingDialog.isShowing())
					loadingDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 关闭加载中对话框
	 */
	public void dismissLoadingDialog() {
		// If the dialog is not showing or the activity is finishing, the reference is kept and the
		// next show call reuses it.
		if (!this.isFinishing() && loadingDialog != null
				&& loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

    @Override
    protected void onPause() {
        super.onPause();
        if (UserPrefs.getInstance().isLoggedIn()) {
			// Whole seconds since startTime, found by integer division; for example, 59 999 ms
			// counts as 59 s.
			long time = (System.currentTimeMillis() - startTime) / 1000;
			// Per-day seconds are stored under the formatted current date, so a session that
			// crosses midnight is credited entirely to the day on which it pauses.
			long dayTime = UserPrefs.getInstance().getLongValue(DateUtils.formatDate(new Date()));
			long newTime = UserPrefs.getInstance().getTotalUseTime() + time;
			UserPrefs.getInstance().setTotalUseTime(newTime);
			UserPrefs.getInstance().setLongValue(DateUtils.formatDate(new Date()), dayTime+time);
			Logger.info(tag, 
        			DateUtils.formatDate(new Date()) + " 界面显示总时长：" +  UserPrefs.getInstance().getLongValue(DateUtils.formatDate(new Date()))
        			+ "秒");
			// DayUseTimePrefs gets the same day total in whole minutes as a string: for example,
			// 100 stored seconds plus 50 new ones gives 150 / 60 = "2".
			DayUseTimePrefs.getInstance().putValue(DateUtils.formatDate(new Date()), String.valueOf((dayTime + time) / 60));
			//更新每天最长使用时间
			long dayStudyTime = UserPrefs.getInstance().getLongValue(DateUtils.formatDate(new Date()));
			// The longest record holds the largest per-day total in seconds seen at any pause.
			if (UserPrefs.getInstance().getLongestRecord()< dayStudyTime) {
				UserPrefs.getInstance().setLongestRecord(dayStudyTime);
			}
			HourTotalCountPrefs.getInstance().markHour(FaqDateUtils.formatHour(new Date()));
			// This counter holds study seconds not yet uploaded. Each pause adds the new seconds
			// to it, and onResume sends it and clears it.
			long totalUseTime = UserPrefs.getInstance().getLastStudyTime();
			UserPrefs.getInstance().setLastStudyTime(time+totalUseTime);
			// Pause time in milliseconds, checked against the clock in onResume.
			UserPrefs.getInstance().setResumePause(System.currentTimeMillis());
        }
    	
    	
    }
    @Override
    protected void onResume() {
		super.onResume();
		if (UserPrefs.getInstance().isLoggedIn()) {
			HourTotalCountPrefs.getInstance().markHour(
					FaqDateUtils.formatHour(new Date()));
			long lastPauseTime = UserPrefs.getInstance().getResumePause();
			// An upload needs a non-negative stored pause time and a gap of more than 3 600 000
			// ms; a pause 61 minutes ago uploads, one 59 minutes ago does not.
			if (lastPauseTime >= 0
					&& (System.currentTimeMillis() - lastPauseTime) > 3600 * 1000) {
				// 超过一个小时上传时间
				new Thread(new UploadLastStudyTimeTask(UserPrefs
						.getInstance().getLastStudyTime(), null)).start();
				UserPrefs.getInstance().setLastStudyTime(0);
			}
		}

    }


    protected void showNewMessageNotification(EMMessage message) {
        // 仅在app处于前台时提示
        if (EasyUtils.isAppRunningForeground(AppBaseActivity.this)) {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(AppBaseActivity.this)
                    .setSmallIcon(getApplicationInfo().icon)
                    .setWhen(System.currentTimeMillis()).setAutoCancel(true);
            String notifyText = MessageUtils.getMessageDigest(message, AppBaseActivity.this);
            // In text messages, any bracketed 2 or 3 characters, such as [ab], become [表情] in the
            // preview.
            if (message.getType() == EMMessage.Type.TXT)
                notifyText = notifyText.replaceAll(
                        "\\[.{2,3}\\]", "[表情]");
            mBuilder.setContentText(message.getFrom() + ": " + notifyText);
            Intent msgIntent = new Intent(AppBaseActivity.this,
                    ChatAllHistoryActivity.class);
            msgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Request code 11 with FLAG_ONE_SHOT means the intent can be sent only once; it opens
            // ChatAllHistoryActivity in a new task.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    AppBaseActivity.this, 11, msgIntent,
                    PendingIntent.FLAG_ONE_SHOT);
            mBuilder.setContentIntent(pendingIntent);
            // 只有一个通知
            int notificationNum = 11;
            Notification notification = mBuilder.getNotification();
            // Cancelling the same id straight after notify removes the notification again at once,
            // so it does not stay in the notification list.
            notificationManager.notify(notificationNum, notification);
            notificationManager.cancel(notificationNum);

        }
    }

}
