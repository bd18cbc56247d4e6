/*
 * Shows the user's study figures: today's hours and minutes, continuous days, the longest record
 * and the total study time, all read from UserPrefs, plus an hourly and a daily line chart. On
 * start it fills the labels from prefs first. When online it also shows a wait dialog and starts
 * three threads: one uploads study statistics, one uploads per-day use time, and one syncs study
 * time. Each thread's callback reloads data and then redraws a chart or the labels. The title
 * bar's right icon runs a sync and then asks for a signed share URL, and the reply opens a share
 * popup. Leaving the screen while logged in runs one more silent sync.
 */
package com.obdera.chinaacc.assistant.app.ui;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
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
import com.obdera.chinaacc.assistant.app.settings.UserPrefs;
import com.obdera.chinaacc.assistant.app.request.ShareUrlRequest;
import com.obdera.chinaacc.assistant.app.request.StudyCountLoader;
import com.obdera.chinaacc.assistant.app.request.StudyTimeLoader;
import com.obdera.chinaacc.assistant.app.request.TodayStudyTimeRequest;
import com.obdera.chinaacc.assistant.app.task.SynStudyTimeTask;
import com.obdera.chinaacc.assistant.app.task.UploadPerDayUseTimeTask;
import com.obdera.chinaacc.assistant.app.task.UploadStudyStatisticsTask;
import com.obdera.chinaacc.assistant.app.entity.PageExtra;
import com.obdera.chinaacc.assistant.app.util.AppConfig;
import com.obdera.chinaacc.assistant.app.util.ViewUtils;
import com.obdera.chinaacc.assistant.app.ui.base.AppBaseActivity;
import com.obdera.chinaacc.assistant.app.view.HeroTipDialog;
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
 * 学霸向前冲Activity
 * 
 */
public class HeroAdvanceAct extends AppBaseActivity {
    /**
     * Both charts are package-private so the static nested callbacks can reach them through their
     * act field. timesChart gets hour data from StudyRecordCallback, and durationChart gets day
     * data from StudyInfoCallback.
     */
    LineChartView timesChart, durationChart;
    /**
     * Built in initDialog. The back key closes it when it is showing.
     */
    HeroTipDialog tipDialog;
    private ImageButton closeButton;
    private ImageView leftIcon, rightIcon, rightIcon2;
    private TextView titleText, hourText, minuteText, daysText, longestText, totalTimeText;
    private LinearLayout container;
    /**
     * Set only when the hero tip is inflated in initViews, and null otherwise.
     */
    private RelativeLayout.LayoutParams containerParams;
    private View tipView;

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_hero_advance);
    }

    @Override
    protected void initDialog() {
        super.initDialog();
        tipDialog = new HeroTipDialog(this);
    }

    @Override
    protected void initViews() {
        timesChart = (LineChartView) findViewById(R.id.times_chart);
        durationChart = (LineChartView) findViewById(R.id.duration_chart);
        hourText = (TextView) findViewById(R.id.tv_hour_heroAdvance);
        minuteText = (TextView) findViewById(R.id.tv_minute_heroAdvance);
        daysText = (TextView) findViewById(R.id.tv_days_heroAdvance);
        totalTimeText = (TextView) findViewById(R.id.tv_totalTime_heroAdvance);
        longestText = (TextView) findViewById(R.id.tv_longest_heroAdvance);
        leftIcon = (ImageView) findViewById(R.id.iv_head_left);
        leftIcon.setVisibility(View.VISIBLE);
        // Enlarges the back icon's touch area by 10 on each side, so it is easier to hit than the
        // drawable suggests.
        ViewUtils.expandTouchArea(leftIcon, 10, 10, 10, 10);
        rightIcon = (ImageView) findViewById(R.id.iv_head_right);
        rightIcon.setVisibility(View.VISIBLE);
        rightIcon.setImageResource(R.drawable.hero_title_right_selector);
        titleText = (TextView) findViewById(R.id.tv_head_title);
        titleText.setText("学霸向前冲");
        rightIcon2 = (ImageView) findViewById(R.id.iv_head_right2);
        container = (LinearLayout) findViewById(R.id.container_heroAdvance);
        // The ViewStub is inflated only while the prefs flag is set. The close button clears that
        // flag, so later visits skip the tip, and tipView and closeButton then stay null.
        if (UserPrefs.getInstance().isShowHeroTip()) {
            ViewStub stub = (ViewStub) findViewById(R.id.stub_tip_hero);
            tipView = stub.inflate();
            closeButton = (ImageButton) tipView.findViewById(R.id.imb_heroClose);
            closeButton.setOnClickListener(this);
            containerParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
        }
    }

    @Override
    protected void bindListeners() {
        // The close button is not bound here. It gets its listener in initViews because it exists
        // only when the tip was inflated.
        leftIcon.setOnClickListener(this);
        rightIcon.setOnClickListener(this);
        rightIcon2.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // Back is consumed only to close the tip dialog. Otherwise the default handling
                // runs, which normally ends the activity.
                if (tipDialog != null && tipDialog.isShowing()) {
                    tipDialog.dismiss();
                } else
                    return super.onKeyDown(keyCode, event);
                return true;
            }
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View view) {
        // The base class handles the click first, and then the ids below are matched.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_head_left:
                finish();
                break;
            case R.id.iv_head_right2:
                startActivity(new Intent(context, StudyNewsListAct.class));
                break;
            case R.id.iv_head_right:
                // Sharing needs a uid, so a null or empty uid only shows a login toast.
                if (TextUtils.isEmpty(PageExtra.getUid()))
                    Toast.makeText(this, "请先登录", 0).show();
                else {
                    // This wait dialog is closed by HeroLoadCallback, by the share listeners, or
                    // by the offline branch of loadData.
                    showLoadingMessage("请稍候...");
                    loadData(true);
                }
                break;
            case R.id.imb_heroClose:
                tipView.setVisibility(View.GONE);
                UserPrefs.getInstance().setShowHeroTip(false);
                break;
        }
    }

    /**
     * 加载数据
     * 
     * @param isFromEntry
     *            无网络时是否关闭等待框并提示
     */
    private void loadData(boolean isFromEntry) {
        // With isFromEntry false (the call from onDestroy), being offline does nothing at all.
        // After a successful sync the callback only dismisses the dialog instead of requesting a
        // share URL.
        if (NetworkUtils.isConnected(this)) {
            // The sync runs on a plain new thread. Its callback receives a Message, and the
            // callbacks here treat what == 0 as success.
            new Thread(new SynStudyTimeTask(new HeroLoadCallback(this, isFromEntry))).start();
        } else {
            if (isFromEntry) {
                dismissLoadingDialog();
                Toast.makeText(this, "操作失败，请联网重试。", 0).show();
            }
        }
    }

    /**
     * 请求分享URL
     */
    public void requestShareUrl() {
        if (NetworkUtils.isConnected(this)) {
            String time = DateUtils.getCurrentTime();
            String uid = PageExtra.getUid();
            String version = PageExtra.getVersion();
            // Prefs key today's study time by the formatted current date. The value is in seconds,
            // as refreshStudyTime divides it by 60 twice.
            String todayStudyTime = UserPrefs.getInstance().getLongValue(DateUtils.formatDate(new Date())) + "";
            // The signing input joins uid, the platform source "2", version, time and the personal
            // key in this order. The same "2" and time are sent as plain parameters, so changing
            // any part or the order changes pkey.
            String pkeyorigin = uid + "2" + version + time + AppConfig.getPersonalKey();
            String pkey = EncryptUtil.encrypt(pkeyorigin);
            Map<String, String> params = new HashMap<String, String>();
            params.put("time", time);
            params.put("uid", uid);
            params.put("platformSource", "2");
            params.put("version", version);
            params.put("todayStudyTime", todayStudyTime);
            params.put("pkey", pkey);
            // buildUrl appends the parameter map to the member API's getShareUrl path.
            String url = StringUtils.buildUrl(AppConfig.getMemberApi() + "/mobile/bookteaching/getShareUrl.shtm", params);
            Logger.log("getShareUrl", url);
            // 提交分享URL请求，附带成功与失败回调
            BaseApplication.getInstance().getRequestQueue().add(new ShareUrlRequest(url, new ShareUrlSuccessListener(this), new ShareUrlErrorListener(this)));
        } else {
            // Offline: this closes the dialog opened in onClick, since no listener will run.
            dismissLoadingDialog();
            Toast.makeText(this, "操作失败，请联网重试。", 0).show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Both branches redraw the labels from local prefs first, so cached figures appear even
        // offline.
        if (!NetworkUtils.isConnected(context)) {
            refreshStudyTime();
        } else {
            refreshStudyTime();
            // The three threads run at once, and each finishing chain calls dismissLoadingDialog.
            // The dialog therefore closes when the first chain completes, not the last. The two
            // upload callbacks do nothing on failure and leave dismissal to the others.
            showLoadingMessage("请稍候...");
            new Thread(new UploadStudyStatisticsTask(true, new StudyRecordCallback(this))).start();
            new Thread(new UploadPerDayUseTimeTask(new StudyInfoCallback(this))).start();
            new Thread(new SynStudyTimeTask(new DataLoadCallback(this))).start();
        }
    }

    /** 刷新学习时间 */
    final void refreshStudyTime() {
        // 今日学习时间（分钟）
        long currentTime = UserPrefs.getInstance().getLongValue(DateUtils.formatDate(new Date())) / 60;
        // Example: 5430 stored seconds gives currentTime 90 minutes, so hour is 1 and minute is
        // 30.
        int hour = (int) ((currentTime / 60));
        int minute = (int) (currentTime % 60);
        // 超过24小时显示23
        hour = hour > 24 ? 23 : hour;
        hourText.setText(hour + "");
        // Minutes are zero-padded, so 5 shows as "05".
        minuteText.setText(padTwoDigits(minute));
        // 累计学习天数
        int days = UserPrefs.getInstance().getContinuousDays();
        daysText.setText(days + "天");
        // 最长学习时间
        long longResult = UserPrefs.getInstance().getLongestRecord();
        longestText.setText(formatDuration(longResult));
        // 累计学习时间，不小于最长学习时间
        long bestResult = UserPrefs.getInstance().getTotalUseTime();
        // When the stored total is below the longest record, the total is raised to it and written
        // back, so prefs keep the rule too.
        if (bestResult < longResult) {
            bestResult = longResult;
            UserPrefs.getInstance().setTotalUseTime(longResult);
        }
        String bestText = formatDuration(bestResult);
        totalTimeText.setText(bestText);
    }

    /**
     * 格式化持续显示时间
     * 
     * @param duration
     *            秒
     * @return 如“1天2时3分”或“3分钟”
     */
    private String formatDuration(long duration) {
        // Example: 93780 seconds gives mins 1563, days 1563/60/24 = 1, hours 26 % 24 = 2 and
        // minute 1563 % 60 = 3, which yields "1天2时3分".
        long mins = duration / 60;
        long days = mins / 60 / 24;
        long hours = mins / 60 % 24;
        long minute = mins % 60;
        // 超过24天显示23天
        days = days > 24 ? 23 : days;
        String day = "";
        if (days > 0)
            day = days + "天";
        String time = "";
        // With zero hours the minutes use the "分钟" form even when days are shown: 86700 seconds
        // gives "1天5分钟".
        if (hours <= 0)
            time = minute + "分钟";
        else
            time = hours + "时" + minute + "分";
        return day + time;
    }

    /**
     * Numbers below 10 get a leading "0", and 12 stays "12". Negative numbers would also get the
     * prefix.
     */
    private CharSequence padTwoDigits(int num) {
        return (num < 10) ? "0" + num : new StringBuilder().append(num).toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A uid that is null, empty or only whitespace counts as logged out, and the final sync is
        // skipped.
        String uid = PageExtra.getUid();
        // 退出时若为登录状态，再请求一次数据
        if (uid != null && !TextUtils.isEmpty(uid.trim()))
            loadData(false);
    }

    /** After the sync: opened from the title bar, asks for the share link; else closes the wait. */
    static class HeroLoadCallback implements ResultCallback {
        /**
         * The static class does not keep an implicit outer reference. The explicit act field still
         * holds the activity until the sync thread calls back.
         */
        private final HeroAdvanceAct act;
        private final boolean fromEntry;

        HeroLoadCallback(HeroAdvanceAct act, boolean fromEntry) {
            this.act = act;
            this.fromEntry = fromEntry;
        }

        @Override
        public void onResult(Message msg) {
            // On failure only an entry call reacts. The non-entry path from onDestroy stays silent
            // and leaves the dialog alone.
            if (msg.what == 0) {
                if (fromEntry) {
                    act.requestShareUrl();
                } else {
                    act.dismissLoadingDialog();
                }
            } else if (fromEntry) {
                act.dismissLoadingDialog();
                Toast.makeText(act, "操作失败，请重试。", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /** After the hour counts are uploaded: reads them back into the hour chart. */
    static class StudyRecordCallback implements ResultCallback {
        private final HeroAdvanceAct act;

        StudyRecordCallback(HeroAdvanceAct act) {
            this.act = act;
        }

        @Override
        public void onResult(Message msg) {
            // A failed upload triggers no reload, so this chain never dismisses the dialog.
            if (msg.what == 0) {
                // The loader's own result is ignored. The hour chart is redrawn and the dialog
                // closed whatever the load returned.
                new StudyCountLoader(act, new ResultCallback() {
                    @Override
                    public void onResult(Message msg) {
                        act.timesChart.refreshHourData();
                        act.dismissLoadingDialog();
                    }
                }).load();
            }
        }
    }

    /** After the daily times are uploaded: reads them back into the day chart. */
    static class StudyInfoCallback implements ResultCallback {
        private final HeroAdvanceAct act;

        StudyInfoCallback(HeroAdvanceAct act) {
            this.act = act;
        }

        @Override
        public void onResult(Message msg) {
            if (msg.what == 0) {
                new StudyTimeLoader(act, new ResultCallback() {
                    @Override
                    public void onResult(Message msg) {
                        act.durationChart.refreshDayData();
                        act.dismissLoadingDialog();
                    }
                }).load();
            }
        }
    }

    /** After the sync, whatever its result: reads today's figures back and shows them. */
    static class DataLoadCallback implements ResultCallback {
        private final HeroAdvanceAct act;

        DataLoadCallback(HeroAdvanceAct act) {
            this.act = act;
        }

        @Override
        public void onResult(Message msg) {
            // Runs even when the sync failed. Its callback ignores the result and redraws the
            // labels from prefs, so this chain always dismisses the dialog.
            new TodayStudyTimeRequest(act, new ResultCallback() {
                @Override
                public void onResult(Message msg) {
                    act.refreshStudyTime();
                    act.dismissLoadingDialog();
                }
            }).request();
        }
    }

    /** The share link's reply: "1" opens the share popup with today's time, else the server's message. */
    static class ShareUrlSuccessListener implements Response.Listener<Map<String, String>> {
        private final HeroAdvanceAct act;

        ShareUrlSuccessListener(HeroAdvanceAct act) {
            this.act = act;
        }

        @Override
        public void onResponse(Map<String, String> response) {
            act.dismissLoadingDialog();
            // A null reply or a missing or blank code gives a generic toast. The code is trimmed,
            // so " 1" also counts as success.
            String code = response == null ? null : response.get("code");
            if (TextUtils.isEmpty(code)) {
                Toast.makeText(act, "操作失败，请重试", Toast.LENGTH_SHORT).show();
            } else if ("1".equals(code.trim())) {
                SharePopup popup = new SharePopup(act);
                // Hours and minutes come from the server reply, not from the local prefs value
                // sent in the request.
                popup.setHours(response.get("hour"));
                popup.setMinutes(response.get("minute"));
                popup.setNote("");
                // The popup is anchored to the window's decor view at the bottom center, with no
                // offset.
                popup.showPopup(true, act.getWindow().getDecorView(), Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
            } else {
                Toast.makeText(act, response.get("msg"), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Runs on a network or parse failure of ShareUrlRequest. It closes the dialog opened in
     * onClick and shows a retry toast.
     */
    static class ShareUrlErrorListener implements Response.ErrorListener {
        private final HeroAdvanceAct act;

        ShareUrlErrorListener(HeroAdvanceAct act) {
            this.act = act;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            act.dismissLoadingDialog();
            Toast.makeText(act, "操作失败，请重试。", Toast.LENGTH_SHORT).show();
        }
    }
}
