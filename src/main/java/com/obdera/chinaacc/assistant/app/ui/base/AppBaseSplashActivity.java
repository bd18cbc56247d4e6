/*
 * Base for splash screens that applies the same usage-time bookkeeping as AppBaseActivity on top
 * of BaseSplashActivity. While the user is logged in, onResume restarts startTime, and onPause
 * credits the seconds since then to the total, per-day, per-day-minute and longest-day records and
 * marks the current hour. It never touches the pending-study counter or the pause timestamp, so it
 * never triggers the hourly upload. The remaining hooks are empty.
 */
package com.obdera.chinaacc.assistant.app.ui.base;

import android.os.Bundle;

import com.obdera.chinaacc.assistant.app.settings.DayUseTimePrefs;
import com.obdera.chinaacc.assistant.app.settings.HourTotalCountPrefs;
import com.obdera.chinaacc.assistant.app.settings.UserPrefs;
import com.obdera.chinaacc.assistant.faq.util.FaqDateUtils;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.activity.BaseSplashActivity;
import com.obdera.frame.log.Logger;
import com.obdera.lib.util.DateUtils;

import java.util.Date;

/**
 * 基类
 *
 */

public class AppBaseSplashActivity extends BaseSplashActivity {

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BaseApplication model = (BaseApplication)getApplication();
		model.getAppManager().removeActivity(this);
	}
	@Override
	protected void initSplash() {

	}

	@Override
	protected void initLayout() {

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
    protected void onPause() {
        super.onPause();
        if (UserPrefs.getInstance().isLoggedIn()) {
			// startTime is refreshed only in onResume while the user is logged in, so if login
			// happens after resuming, the elapsed time counts from the earlier value.
			long time = (System.currentTimeMillis() - startTime) / 1000;
			long dayTime = UserPrefs.getInstance().getLongValue(DateUtils.formatDate(new Date()));
			long newTime = UserPrefs.getInstance().getTotalUseTime() + time;
			UserPrefs.getInstance().setTotalUseTime((newTime));
			UserPrefs.getInstance().setLongValue(DateUtils.formatDate(new Date()), dayTime+time);
			Logger.info(tag, DateUtils.formatDate(new Date()) +
        			" 界面显示总时长：" +  UserPrefs.getInstance().getLongValue(DateUtils.formatDate(new Date()))
        			+ "秒");
			// Same minute conversion as in AppBaseActivity: the per-day seconds are divided by 60
			// and the remainder is dropped.
			DayUseTimePrefs.getInstance().putValue(DateUtils.formatDate(new Date()), String.valueOf((dayTime + time) / 60));
			//更新每天最长使用时间
			long dayStudyTime = UserPrefs.getInstance().getLongValue(DateUtils.formatDate(new Date()));
			if (UserPrefs.getInstance().getLongestRecord()< dayStudyTime) {
				UserPrefs.getInstance().setLongestRecord(dayStudyTime);
			}
			HourTotalCountPrefs.getInstance().markHour(FaqDateUtils.formatHour(new Date()));
        }
    	
    	
    }
    @Override
    protected void onResume() {
		super.onResume();
        if (UserPrefs.getInstance().isLoggedIn()) {
    		// Starts the interval that onPause measures.
    		startTime = System.currentTimeMillis();
			HourTotalCountPrefs.getInstance().markHour(FaqDateUtils.formatHour(new Date()));
        }

    }
}
