/*
 * Builds the scan result page from the view_scan_data layout and fills it from a ScanResult. The
 * constructor inflates and looks up the child views, then wires the click handlers; showResult is
 * called afterwards with each new result and redraws the count line, progress, chapter rows and
 * the question and point lists. The fields scanQuestions, scanPoints and scanResult are replaced
 * on each showResult and then read by the item-click handlers, which open a detail screen with the
 * tapped item and the whole result. The two ask rows hand off to the hosting ScanResultActivity.
 */
package com.obdera.chinaacc.assistant.search.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.search.adapter.ScanPointResultAdapter;
import com.obdera.chinaacc.assistant.search.adapter.ScanQuestionAdapter;
import com.obdera.chinaacc.assistant.search.bean.ScanPoint;
import com.obdera.chinaacc.assistant.search.bean.ScanQuestion;
import com.obdera.chinaacc.assistant.search.bean.ScanResult;
import com.obdera.chinaacc.assistant.search.bean.ScanVideoInfo;
import com.obdera.chinaacc.assistant.search.ui.ScanPointDetailActivity;
import com.obdera.chinaacc.assistant.search.ui.ScanQuestionDetailActivity;
import com.obdera.chinaacc.assistant.search.ui.ScanResultActivity;

import java.util.List;

/**
 * 描述：扫码数据
 */
public class ScanDataView {

    private Context context;
    private View rootView;
    private TextView scanCountView;//搜索次数
    private TextView pageIndexView; //page页索引
    private CycleBgView pageProgress;//包含进度条
    private ScrollView scrollView;
    private LinearLayout chapterNameLayout;//章节名

    private ListView scanQuestionList;
    private LinearLayout scanQuestionTitle;
    private ListView scanPointList;
    private LinearLayout scanPointTitle;


    private ScanQuestionAdapter scanQuestionAdapter;
    private ScanPointResultAdapter scanPointAdapter;

    /**
     * Lists from the latest result; the click handlers index into them by row position, so they
     * must match what the adapters show.
     */
    private List<ScanQuestion> scanQuestions;
    private List<ScanVideoInfo> chapterNames;
    private List<ScanPoint> scanPoints;
    /**
     * Last result passed to showResult; it is sent along with every detail screen opened from this
     * view.
     */
    private ScanResult scanResult;
    private ScanResultActivity scanResultActivity;
    private LinearLayout takePhotoAskLayout;
    private LinearLayout messageAskLayout;

    public View getRootView() {
        return rootView;
    }

    public ScanDataView(Context context) {
        this.context = context;
        // The context must be a ScanResultActivity, because the ask rows call back into it; any
        // other context fails this cast.
        this.scanResultActivity=(ScanResultActivity)context;
        initViews();
        initListeners();
    }

    private void initViews() {
        // Inflated with no parent, so the caller must attach getRootView() to its own container.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_scan_data, null);
        scrollView=(ScrollView)rootView.findViewById(R.id.scroll_view);
        scrollView.smoothScrollTo(0, 20);
        scanCountView = (TextView) rootView.findViewById(R.id.scanCountView);
        pageIndexView = (TextView) rootView.findViewById(R.id.page_index_txt);
        chapterNameLayout = (LinearLayout) rootView.findViewById(R.id.chapterNameLay);

        scanQuestionList = (ListView) rootView.findViewById(R.id.scan_question_listView);
        pageProgress = (CycleBgView) rootView.findViewById(R.id.pageProgress);
        scanQuestionTitle = (LinearLayout) rootView.findViewById(R.id.scan_question_title);

        scanPointTitle = (LinearLayout) rootView.findViewById(R.id.scan_point_title);
        scanPointList = (ListView) rootView.findViewById(R.id.scan_point_listView);

        takePhotoAskLayout=(LinearLayout)rootView.findViewById(R.id.take_photo_ask_ll);
        messageAskLayout=(LinearLayout)rootView.findViewById(R.id.message_ask_ll);
    }

    private void initListeners() {

        scanQuestionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into scanQuestions, the same list last given to the
                // question adapter.
                ScanQuestion question = scanQuestions.get(position);
                Bundle bundle = new Bundle();
                bundle.putSerializable("scanQuestion", question);
                bundle.putSerializable("scanResult",scanResult);
                // The row's holder is read from its tag to recolor the tapped row's content text
                // at once; rows without a holder or text view are left as they are.
                ScanQuestionAdapter.ScanQuestionHolder holder= (ScanQuestionAdapter.ScanQuestionHolder) view.getTag();
                if(holder!=null&&holder.contentText!=null){
                    holder.contentText.setTextColor(context.getResources().getColor(R.color.scan_result_question_item));
                }
                // The question goes under the key scanQuestion and the whole result under
                // scanResult.
                Intent intent = new Intent(context, ScanQuestionDetailActivity.class);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        scanPointList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // Same pattern for points: the tapped ScanPoint and the full result go to the
                // point detail screen.
                bundle.putSerializable("scanPoint", scanPoints.get(position));
                bundle.putSerializable("scanResult", scanResult);
                Intent intent = new Intent(context, ScanPointDetailActivity.class);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        messageAskLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanResultActivity.openScanFaqAsk();
            }
        });

        takePhotoAskLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanResultActivity.showTakePhotoDialog();
            }
        });
    }

    public void showResult(ScanResult data) {
        if (data != null) {
            // Rows from an earlier result are cleared first so repeated calls do not stack chapter
            // rows.
            chapterNameLayout.removeAllViews();
            this.scanResult = data;
            String appNumName = "你是第" + data.getPageNum() + "次搜索的学员，继续加油！";
            SpannableStringBuilder spn_str = new SpannableStringBuilder(appNumName);
            // Only the number between 第 and 次 is colored. For pageNum 12 the text starts 你是第12次, 第
            // sits at index 2 and 次 at 5, so the span covers indexes 3 and 4, the digits 12.
            spn_str.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.c_0099ff)), appNumName.indexOf("第") + 1, appNumName.indexOf("次"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            scanCountView.setText(spn_str);
            pageIndexView.setText(data.getTotalCount() + "");
            // Progress is totalCount divided by pageIndex, e.g. 3 over 10 gives 0.3; a zero
            // pageIndex skips the update, so no infinite value reaches the view and the old
            // progress stays.
            if (data.getPageIndex() != 0) {
                pageProgress.setProgress(data.getTotalCount() / (float) data.getPageIndex());
            }
            chapterNames = data.getVideos();
            if(chapterNames!=null&&chapterNames.size()>0){
                int size;
                // At most the first three videos are listed, one single-line ellipsized row of
                // 12sp black text each, holding the video's remark; with five videos only three
                // rows appear.
                if(chapterNames.size()>3){
                    size=3;
                }else{
                    size=chapterNames.size();
                }
                for(int i=0;i<size;i++){
                    TextView chapterNameTv=new TextView(context);
                    chapterNameTv.setSingleLine(true);
                    chapterNameTv.setEllipsize(TextUtils.TruncateAt.END);
                    chapterNameTv.setTextSize(12);
                    chapterNameTv.setTextColor(context.getResources().getColor(R.color.black));
                    chapterNameTv.setText(chapterNames.get(i).getRemark());
                    chapterNameLayout.addView(chapterNameTv);
                }
            }else{
                // With no videos, a single bold 16sp row shows the result title instead.
                TextView chapterNameTv=new TextView(context);
                chapterNameTv.setSingleLine(true);
                chapterNameTv.setEllipsize(TextUtils.TruncateAt.END);
                chapterNameTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                chapterNameTv.setTextSize(16);
                chapterNameTv.setTextColor(context.getResources().getColor(R.color.scan_result_chapter_name));
                chapterNameTv.setText(data.getTitle());
                chapterNameLayout.addView(chapterNameTv);
            }

            scanQuestions = data.getQuestions();
            updateQuestionList();

            scanPoints = data.getPoints();
            updatePointList();
        }
    }

    private void updateQuestionList() {
        // A null or empty list hides both the title row and the list; the adapter keeps its old
        // items, but nothing is shown.
        if (scanQuestions == null || scanQuestions.size() == 0) {
            scanQuestionTitle.setVisibility(View.GONE);
            scanQuestionList.setVisibility(View.GONE);
        } else {
            scanQuestionList.setVisibility(View.VISIBLE);
            scanQuestionTitle.setVisibility(View.VISIBLE);
            // The adapter is built on the first non-empty data; later results swap its items and
            // notify, so the ListView redraws without a new adapter.
            if (scanQuestionAdapter == null) {
                scanQuestionAdapter = new ScanQuestionAdapter(scanQuestions, context);
                scanQuestionList.setAdapter(scanQuestionAdapter);
            } else {
                scanQuestionAdapter.setItems(scanQuestions);
                scanQuestionAdapter.notifyDataSetChanged();
            }
        }
    }

    private void updatePointList() {
        // Same rule as the question list: hidden when empty, adapter created once and then
        // refilled.
        if (scanPoints == null || scanPoints.size() == 0) {
            scanPointTitle.setVisibility(View.GONE);
            scanPointList.setVisibility(View.GONE);
        } else {
            scanPointTitle.setVisibility(View.VISIBLE);
            scanPointList.setVisibility(View.VISIBLE);
            if (scanPointAdapter == null) {
                scanPointAdapter = new ScanPointResultAdapter(scanPoints, context);
                scanPointList.setAdapter(scanPointAdapter);
            } else {
                scanPointAdapter.setItems(scanPoints);
                scanPointAdapter.notifyDataSetChanged();
            }
        }
    }
}
