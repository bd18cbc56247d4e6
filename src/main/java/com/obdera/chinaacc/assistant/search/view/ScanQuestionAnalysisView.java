/*
 * Shows one scanned question's answer, analysis and related knowledge points, fetched on demand.
 * loadScanQuestion sends a QuestionAnalysisRequest whose callback stores the returned ScanQuestion
 * and its related points; showAnswer then fills the answer text and two WebViews and refreshes the
 * point list. While waiting, the hosting AppBaseActivity's loading dialog is shown, and the
 * callback dismisses it first. Taps on the content and analysis clickers, and on a point row, open
 * further screens using the stored question and scanResult.
 */
package com.obdera.chinaacc.assistant.search.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.app.ui.base.AppBaseActivity;
import com.obdera.chinaacc.assistant.app.util.ToastUtil;
import com.obdera.chinaacc.assistant.search.adapter.ScanPointListAdapter;
import com.obdera.chinaacc.assistant.search.bean.ScanPoint;
import com.obdera.chinaacc.assistant.search.bean.ScanQuestion;
import com.obdera.chinaacc.assistant.search.bean.ScanResult;
import com.obdera.chinaacc.assistant.search.callback.ResultCallback;
import com.obdera.chinaacc.assistant.search.point.QuestionAnalysisRequest;
import com.obdera.chinaacc.assistant.search.ui.ScanPointDetailActivity;
import com.obdera.chinaacc.assistant.search.ui.ShowImageActivity;
import com.obdera.lib.util.NetworkUtils;
import com.obdera.lib.util.StringUtils;

import java.util.List;

/**
 * 描述：扫码题目解析
 */
public class ScanQuestionAnalysisView implements View.OnClickListener {

    private Context context;
    private View rootView;
    private TextView correctAnswerTxt;
    private WebView answerAnalysisWeb;
    private WebView questionContentWeb;
    private ListView optionListView;
    private View questionContentClicker;
    private View answerAnalysisClicker;
    /**
     * Created on the first load and reused, with the question replaced before each send.
     */
    private QuestionAnalysisRequest scanTask;//扫码题目
    private ScanPointListAdapter optionAdapter;
    ScanResult scanResult;
    private AppBaseActivity activity;
    private ScanQuestion scanQuestion;
    /**
     * Related points from the last successful load; both the list rows and the click positions
     * come from it.
     */
    private List<ScanPoint> scanPoints;

    public View getRootView() {
        return rootView;
    }

    public ScanQuestionAnalysisView(Context context) {
        this.context = context;
        // The context must be an AppBaseActivity, since its loading dialog is driven from here.
        this.activity= (AppBaseActivity) context;
        initViews();
        initListeners();
    }

    private void initViews() {
        rootView = LayoutInflater.from(context).inflate(R.layout.view_scan_question_analysis, null);
        correctAnswerTxt = (TextView) rootView.findViewById(R.id.correct_answer_txt);
        answerAnalysisWeb = (WebView) rootView.findViewById(R.id.answer_analysis_txt);
        questionContentWeb = (WebView) rootView.findViewById(R.id.question_content_txt);
        optionListView = (ListView) rootView.findViewById(R.id.scan_option_listView);
        // Taps are handled on these separate clicker views, not on the WebViews themselves.
        questionContentClicker = rootView.findViewById(R.id.question_content_txt_clicker);
        answerAnalysisClicker = rootView.findViewById(R.id.answer_analysis_txt_clicker);
    }

    private void initListeners() {
        answerAnalysisClicker.setOnClickListener(this);
        questionContentClicker.setOnClickListener(this);
        optionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a related point opens its detail screen with the point and the current
                // scanResult.
                ScanPoint point = scanPoints.get(position);
                Intent intent = new Intent(context, ScanPointDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("scanPoint", point);
                bundle.putSerializable("scanResult", scanResult);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
    }

    public void loadScanQuestion(ScanQuestion question, ScanResult scanResult) {
        // A null question does nothing. Without network a warning toast is shown, and no request
        // or dialog starts.
        if (question != null) {
            this.scanResult = scanResult;
            if (NetworkUtils.isNetworkAvailable(context)) {
                activity.showLoadingDialog(R.string.data_loading);
                if (scanTask == null) {
                    scanTask = new QuestionAnalysisRequest(resultCallback);
                }
                scanTask.setQuestion(question);
                scanTask.send();
            } else {
                ToastUtil.showIconToast(context, R.drawable.alert_icon_warn, R.string.please_online_fault);
            }
        }
    }

    private ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onResult(Message msg) {
            // The dialog is dismissed before the switch, so every outcome closes it, including
            // codes other than 0, -1 and -2.
            activity.dismissLoadingDialog();
            switch (msg.what) {
                case 0://成功
                    // On success the message object is the loaded ScanQuestion; it replaces the
                    // stored one before the view is redrawn.
                    scanQuestion = (ScanQuestion) msg.obj;
                    scanPoints = scanQuestion.getRalatePoints();
                    showAnswer();
                    break;
                case -1://没有数据
                    Toast.makeText(context, "没有最新数据！", Toast.LENGTH_SHORT).show();
                    break;
                case -2://网络请求异常
                    Toast.makeText(context, "请求网络异常！", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    private void showAnswer() {
        correctAnswerTxt.setText("正确答案   " + scanQuestion.getAnswer());
        String analysis = scanQuestion.getAnalysis().trim();
        // Empty text, or the literal word null in any letter case, is replaced by a placeholder;
        // for example " NULL " trims to NULL and becomes the placeholder.
        if (StringUtils.isEmpty(analysis) || "null".equals(analysis.toLowerCase())) {
            analysis = "暂无内容";
        }

        String questionContent = scanQuestion.getContent().trim();
        if (StringUtils.isEmpty(questionContent) || "null".equals(questionContent.toLowerCase())) {
            questionContent = "暂无内容";
        }

        answerAnalysisWeb.getSettings().setDefaultTextEncodingName("UTF-8");
        // Both WebViews get their text as HTML in UTF-8 with an empty base URL, so markup in the
        // analysis and question content is rendered.
        answerAnalysisWeb.loadDataWithBaseURL("", analysis, "text/html", "UTF-8", "");

        questionContentWeb.getSettings().setDefaultTextEncodingName("UTF-8");
        questionContentWeb.loadDataWithBaseURL("", questionContent, "text/html", "UTF-8", "");
        updateOptionList();
    }

    /**
     * optionListView lists the related points, not answer options; its adapter is made once and
     * later refilled.
     */
    private void updateOptionList() {
        if (optionAdapter == null) {
            optionAdapter = new ScanPointListAdapter(scanPoints, context);
            optionListView.setAdapter(optionAdapter);
        } else {
            optionAdapter.setItems(scanPoints);
            optionAdapter.notifyDataSetChanged();
        }
    }

    public ScanQuestion getScanQuestion() {
        return scanQuestion;
    }

    @Override
    public void onClick(View v) {
        // Both taps read scanQuestion, which is null until a load succeeds. A tap before that
        // is ignored.
        if (scanQuestion == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.question_content_txt_clicker:
                // The raw content, untrimmed and without the placeholder, is passed under the key
                // content to the image screen.
                Intent intent1 = new Intent(context, ShowImageActivity.class);
                intent1.putExtra("content", scanQuestion.getContent());
                context.startActivity(intent1);
                break;
            case R.id.answer_analysis_txt_clicker:
                // Likewise, the raw analysis goes under the same key content.
                Intent intent = new Intent(context, ShowImageActivity.class);
                intent.putExtra("content", scanQuestion.getAnalysis());
                context.startActivity(intent);
                break;
        }
    }
}
