/*
 * Shows the results of a keypoint course search and starts video playback for a chosen result. A
 * search sends a ScanCourseRequest, and tapping an item opens a purchase or free-watch dialog. The
 * "free watch" or "already bought" path sends a ScanVideoUrlRequest. Both requests report back
 * through the single messageListener: msg.what carries the outcome and msg.arg1 tells which
 * request it was (1000 or 10001). The list request fills searchResult and courses for the adapter.
 * The video request replaces selectedCourse and then launches PlayController with that item.
 */
package com.obdera.chinaacc.assistant.search.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.app.entity.PageExtra;
import com.obdera.chinaacc.assistant.app.settings.UserPrefs;
import com.obdera.chinaacc.assistant.app.ui.LoginAct;
import com.obdera.chinaacc.assistant.app.ui.base.AppBaseActivity;
import com.obdera.chinaacc.assistant.app.util.ToastUtil;
import com.obdera.chinaacc.assistant.jpush.WebActivity;
import com.obdera.chinaacc.assistant.search.adapter.CourseAdapter;
import com.obdera.chinaacc.assistant.search.bean.ScanCware;
import com.obdera.chinaacc.assistant.search.bean.ScanCwareGroup;
import com.obdera.chinaacc.assistant.search.callback.ResultCallback;
import com.obdera.chinaacc.assistant.search.player.PlayController;
import com.obdera.chinaacc.assistant.search.player.model.PlayItem;
import com.obdera.chinaacc.assistant.search.point.ScanCourseRequest;
import com.obdera.chinaacc.assistant.search.point.ScanVideoUrlRequest;
import com.obdera.chinaacc.assistant.widget.dialog.AlertDialogBuilder;
import com.obdera.chinaacc.assistant.widget.dialog.AnimationType;
import com.obdera.frame.log.Logger;
import com.obdera.lib.util.NetworkUtils;
import com.obdera.lib.util.TimeFormat;

import java.util.ArrayList;
import java.util.List;

/**
 * The view showing the searching keypoint course list
 *
 *
 */
public class ScanCourseListView {
    private Context context;
    private AppBaseActivity activity;
    private View view;
    private TextView countText;
    private ListView courseListView;

    /**
     * Last list response; showResultCount replaces it with an empty group when nothing has arrived
     * yet.
     */
    private ScanCwareGroup searchResult;
    private List<ScanCware> courses;
    private CourseAdapter adapter;
    /**
     * Non-null after a request is sent, which blocks further searches until reload clears it.
     */
    private ScanCourseRequest courseLoader;

    /**
     * Created on first use and then reused for every later video request.
     */
    private ScanVideoUrlRequest detailLoader;

    /**
     * Set by the item click handler, then swapped for the server's object when the video request
     * succeeds.
     */
    private ScanCware selectedCourse;

    private String keyword;
    private String subjectId;
    private String chapterId;

    /**
     * Shared by both requests; runs with the outcome of whichever request finished.
     */
    private ResultCallback messageListener = new ResultCallback() {

        @Override
        public void onResult(Message msg) {
            // The loading dialog is dismissed first for every outcome, including unknown codes.
            activity.dismissLoadingDialog();
            switch (msg.what) {
                // network error
                case -2:
                    Toast.makeText(context, "请求网络异常！", Toast.LENGTH_SHORT).show();
                    break;
                case 100: // the free quota is used up: the server's message
                    Toast.makeText(context, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                    break;
                // no data / failed result
                case -1:
                    // 1000: course list request, 10001: video info request
                    if (1000 == msg.arg1) {
                        Toast.makeText(context, "没有最新数据！", Toast.LENGTH_SHORT).show();
                    } else if (10001 == msg.arg1) {
                        Toast.makeText(context, "获取视频播放信息的失败 请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // success
                case 0:
                    if (1000 == msg.arg1) {
                        searchResult = (ScanCwareGroup) msg.obj;
                        courses = searchResult.getCwares();
                        showResultCount();
                    } else if (10001 == msg.arg1) {
                        // The response object replaces the clicked item, so the purchase flag read
                        // from the clicked item is copied onto it to keep it.
                        boolean isBuy = selectedCourse.isBuy();
                        selectedCourse = (ScanCware) msg.obj;
                        selectedCourse.setBuy(isBuy);
                        if (isBuy) {
                            playSelected();
                        } else {
                            playSelected();
                        }

                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * 返回当初View(查询结果列表)
     */
    public View getView() {
        return view;
    }

    /**
     * The context must be an AppBaseActivity, because it is cast here to reach the loading dialog.
     */
    public ScanCourseListView(Context context) {
        this.context = context;
        activity = (AppBaseActivity) context;
        initViews();
        initListeners();
    }

    private void initViews() {
        view = LayoutInflater.from(context).inflate(R.layout.view_scan_course_list,
                null);
        countText = (TextView) view.findViewById(R.id.scan_course_count_txt);

        courseListView = (ListView) view.findViewById(R.id.scan_course_listView);

    }

    private void initListeners() {
        courseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Assumes a list response has filled courses; the position indexes that list
                // directly.
                selectedCourse = courses.get(position);
                if (selectedCourse.isBuy()) {
                    // 11 is the value showPurchaseDialog treats as "already bought", so a bought
                    // item skips the dialog and loads the video at once.
                    showPurchaseDialog(11, position);
                } else {
                    showPurchaseDialog(UserPrefs.getInstance().getScanCourseVideoCount(),
                            position);
                }
            }
        });
    }

    /**
     * Stores the arguments so reload can repeat the same search. A request goes out only when none
     * has been sent yet. With no network, a warning toast appears and no request is made.
     */
    public void search(String keyword, String subjectId, String chapterId) {
        if (keyword == null || keyword.length() == 0) {
            // 输入无效的关键字不执行搜索
            showResultCount();
            return;
        }

        this.keyword = keyword;
        this.subjectId = subjectId;
        this.chapterId = chapterId;

        if (NetworkUtils.isNetworkAvailable(context)) {
            if (courseLoader == null) {
                activity.showLoadingDialog(R.string.data_loading);
                courseLoader = new ScanCourseRequest(context, messageListener);
                courseLoader.setParams(keyword, subjectId, chapterId);

                courseLoader.send();
            }
        } else {
            ToastUtil.showIconToast(context, R.drawable.alert_icon_warn, R.string.please_online_fault);
        }
    }

    /**
     * Clearing courseLoader is what allows search to send again. With no earlier keyword, this
     * only redraws the count.
     */
    public void reload() {
        courseLoader = null;
        search(keyword, subjectId, chapterId);
    }

    /**
     * 请求数据时显示结果个数
     */
    private void showResultCount() {
        if (searchResult == null) {
            searchResult = new ScanCwareGroup();
        }
        // The number shown is getSortOrder() of the result group, not the size of the courses
        // list.
        countText.setText("共找到" + searchResult.getSortOrder() + "个相关的知识点课程");
        updateAdapter();
        countText.setVisibility(View.VISIBLE);
    }

    /* 更新列表 */
    private void updateAdapter() {
        // The first call creates and attaches the adapter; later calls hand it the new list and
        // refresh it.
        if (adapter == null) {
            adapter = new CourseAdapter(courses, context);
            courseListView.setAdapter(adapter);
        } else {
            adapter.setCourses(courses);
            adapter.notifyDataSetChanged();
        }
    }


    private void playSelected() {
        if (selectedCourse != null) {
            openPlayer();
        }
    }


    /**
     * Builds a one-item playlist from selectedCourse, so index 0 in the bundle points at that
     * item.
     */
    private void openPlayer() {

        PlayItem item = new PlayItem();
        item.setTitle( selectedCourse.getVideoName());
        item.setUrl(selectedCourse.getVideoUrl());
        item.setName(selectedCourse.getVideoName());
        ArrayList<PlayItem> videos = new ArrayList<PlayItem>();
        videos.add(item);

        Logger.debug("openPlayer", "scanCware " + selectedCourse.toString());
        try {
            // Saves the start offset in milliseconds under the video id; for example, a start time
            // that converts to 90 seconds stores 90000. Any exception is only printed, so the
            // player still opens.
            UserPrefs.getInstance().setLongValue("" + selectedCourse.getVideoId(),
                    TimeFormat.toSeconds(selectedCourse.getTimeStart()) * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(context, PlayController.class);
        Bundle bundle = new Bundle();
        bundle.putInt("index", 0);
        bundle.putString("cwID", String.valueOf(selectedCourse.getInnerCwareId()));
        bundle.putString("cwareID", String.valueOf(selectedCourse.getVideoId()));
        bundle.putString("cName", "Test");
        bundle.putString("cwareUrl", selectedCourse.getVideoUrl());
        bundle.putSerializable("videos", videos);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Builds the dialog text from videoCount, the remaining free views. For 10 it shows the full
     * allowance text. For 1 to 9 it shows the remaining number. For 0 or less it shows the used-up
     * text and hides the free-watch button. For 11 it loads the video with no dialog. The login
     * button appears only when the user is not logged in.
     */
    private void showPurchaseDialog(final int videoCount, final int position) {
        String content = "";
        boolean isHideFreeWatch = true;
        int statesID = 0;
        boolean isNoLogin = !PageExtra.isLoggedIn();
        if (videoCount == 10) {
            content = "您可以免费观看10个视频讲解，购买后可享受更多";
        } else if (videoCount > 0 && videoCount <= 10) {

            content = "尊敬的学员您好！<br>您还可以免费观看" + videoCount + "个视频讲解，购买后将可以享受全部课程服务";
        } else if (videoCount <= 0) {

            statesID = 1;
            isHideFreeWatch = false;
            content = "尊敬的学员您好！<br>您已用完免费看课服务，购买后将可以享受全部课程服务";

        } else if (videoCount == 11) {
            // 已经购买过这门课程
            loadCourseDetail(position);
            return;
        }
        AlertDialogBuilder
                .with(context)
                .setBackgroundRes(R.drawable.dialog_bg)
                .setTitle("播放视频课程")
                .setTitleColor("#000000")
                .setMessage(content)
                .setMessageColor("#000000")
                .setCancelable(false)
                .setAnimationDuration(500)
                .setAnimationType(AnimationType.SlideBottom)
                .setPositiveText("立即购买")
                .setPositiveVisible(true)
                .setNegativeText("登录").setNegativeVisible(isNoLogin)
                .setNegativeListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AlertDialogBuilder.with(context).dismiss();
                        Intent intent = new Intent(context, LoginAct.class);
                        intent.putExtra("only_finish", true);
                        activity.startActivity(intent);
                    }
                })
                .setThirdText("免费看课")
                .setThirdVisible(isHideFreeWatch ? statesID == 0 : false)
                .setThirdListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialogBuilder.with(context).dismiss();
                        loadCourseDetail(position);
                    }
                }).setPositiveListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openCourseSelection(context);
                AlertDialogBuilder.with(context).dismiss();
            }
        }).show();
    }


    private void openCourseSelection(Context context) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("Url",
                "http://m.courses.example/m_member/selectcourse/index.shtm");
        intent.putExtra("Title", "选课中心");
        context.startActivity(intent);
    }

    /**
     * Reads the item from courses by position. This is the same item the click handler stored in
     * selectedCourse. The loading dialog stays up until messageListener receives the result.
     */
    private void loadCourseDetail(int position) {
        if (detailLoader == null) {
            detailLoader = new ScanVideoUrlRequest(context, messageListener);
        }
        activity.showLoadingDialog(R.string.data_loading);
        detailLoader.setVideo(courses.get(position));
        detailLoader.requestVideoUrl();
    }

}
