/*
 * Shows one knowledge point's name, content, importance rating and related questions inside a
 * scrollable layout. setScanPoint either binds the given point directly or, when the point has no
 * parent point id, first fetches its details through PointAnalysisRequest. In that case,
 * pointCallback binds what the request returns. Binding can repeat; the question adapter is
 * reused, and the view scrolls back to the top each time.
 */
package com.obdera.chinaacc.assistant.search.view;

import android.content.Context;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.app.ui.base.AppBaseActivity;
import com.obdera.chinaacc.assistant.app.util.ToastUtil;
import com.obdera.chinaacc.assistant.search.adapter.QuesPointAdapter;
import com.obdera.chinaacc.assistant.search.bean.QuestionBean;
import com.obdera.chinaacc.assistant.search.bean.ScanPoint;
import com.obdera.chinaacc.assistant.search.callback.ResultCallback;
import com.obdera.chinaacc.assistant.search.point.PointAnalysisRequest;
import com.obdera.lib.util.NetworkUtils;
import com.obdera.lib.util.StringUtils;

import java.util.List;

public class ScanPointAnalysisView {

    private Context context;
    private AppBaseActivity activity;
    private View rootView;

    private ScanPoint scanPoint;

    private TextView nameText, contentText,importanceText;
    private RatingBar importanceBar;
    private LinearLayout quesContainer;
    private ListView quesListView;
    private QuesPointAdapter quesAdapter;

    private PointAnalysisRequest pointLoader;

    public View getView() {
        return rootView;
    }

    public ScanPointAnalysisView(Context context){
        this.context = context;
        // The cast requires an AppBaseActivity, whose loading dialog is shown around requests.
        activity = (AppBaseActivity) this.context;
        initViews();
    }

    private void initViews() {
        rootView = LayoutInflater.from(context).inflate(R.layout.view_scan_point_analysis, null);
        nameText = (TextView) rootView.findViewById(R.id.scan_point_name_txt);
        contentText = (TextView) rootView.findViewById(R.id.scan_point_content_txt);
        importanceText = (TextView) rootView.findViewById(R.id.point_importance_content);
        importanceBar = (RatingBar) rootView.findViewById(R.id.point_importance_bar);
        quesContainer = (LinearLayout) rootView.findViewById(R.id.container_ques_point);
        quesListView = (ListView) rootView.findViewById(R.id.list_ques_point);
    }

    public void setScanPoint(ScanPoint point){
        if(point!=null){
            scanPoint = point;
            // An empty or literal "null" parent id triggers a fetch, while any other value is
            // bound as given; a null point is ignored.
            if(StringUtils.isEmpty(scanPoint.getParentPointId())
                    || "null".equalsIgnoreCase(scanPoint.getParentPointId())){
                if(NetworkUtils.isConnected(context)){
                    activity.showLoadingDialog(R.string.data_loading);
                    // Only one request object is created and reused, and its point is replaced
                    // before each send.
                    if(pointLoader==null){
                        pointLoader =new PointAnalysisRequest(pointCallback);
                    }
                    pointLoader.setPoint(point);
                    pointLoader.send();
                }else{
                    // When offline, the earlier binding stays and only a toast is shown.
                    ToastUtil.showIconToast(context,R.drawable.alert_icon_warn, R.string.please_online_fault);
                }
            }else{
                bindPointDetails();
            }
        }
    }

    private ResultCallback pointCallback = new ResultCallback() {
        @Override
        public void onResult(Message msg) {
            // The loading dialog is dismissed for every outcome, and on success the fetched point
            // replaces the one passed in.
            activity.dismissLoadingDialog();
            switch (msg.what) {
                case -2:
                    Toast.makeText(context,"请求网络异常！",Toast.LENGTH_SHORT).show();
                    break;

                case -1:
                    Toast.makeText(context,"没有最新数据！",Toast.LENGTH_SHORT).show();
                    break;
                case 0:
                    scanPoint = (ScanPoint) msg.obj;
                    bindPointDetails();
                    break;
            }
        }
    };

    private void bindPointDetails(){
        nameText.setText(scanPoint.getPointName());
        // The content text is taken from getParentPointId and rendered as HTML; an empty or "null"
        // value shows as blank.
        String content = scanPoint.getParentPointId();
        if(StringUtils.isEmpty(content)
                || "null".equalsIgnoreCase(scanPoint.getParentPointId()))
            content = "";
        contentText.setText(Html.fromHtml(content));
        String tip ="";
        float rate = 0f;
        // Importance maps to a tip and a star count: 5 or more gives 5 stars, so 7 shows the top
        // tip with 5 stars. Values 1 to 4 give that many stars, and 0 or negative values share the
        // level-1 tip with 0 stars.
        if(scanPoint.getImportance() >=5){
            tip = "该知识点属于高频重要考点，请务必掌握";
            rate  = 5f;
        }else if(scanPoint.getImportance() ==4){
            tip = "该知识点属于重要考点，请务必提高重视";
            rate  = 4f;
        }else if(scanPoint.getImportance() ==3){
            tip = "该知识点属于较重要考点，请多加巩固";
            rate  = 3f;
        }else if(scanPoint.getImportance() ==2){
            tip = "该知识点属于常规考点，请侧重掌握";
            rate  = 2f;
        }else if(scanPoint.getImportance() ==1){
            tip = "该知识点属于一般考点，请侧重加以理解";
            rate  = 1f;
        }else{
            tip = "该知识点属于一般考点，请侧重加以理解";
            rate  = 0f;
        }
        importanceText.setText(tip);
        importanceBar.setRating(rate);

        List<QuestionBean> quesList = scanPoint.getQuestions();
        // A null or empty question list hides the whole container; otherwise the adapter is
        // created once and refilled on later binds.
        if(quesList!=null &&!quesList.isEmpty()){
            quesContainer.setVisibility(View.VISIBLE);
            if(quesAdapter==null){
                quesAdapter = new QuesPointAdapter(context,quesList);
                quesListView.setAdapter(quesAdapter);
            }else{
                quesAdapter.setItems(quesList);
            }
        }else{
            quesContainer.setVisibility(View.GONE);
        }
        // The layout's root must be a ScrollView for this cast; scrolling to 0,0 shows a newly
        // bound point from its top.
        ScrollView sv = (ScrollView)rootView;
        sv.smoothScrollTo(0, 0);
    }


}
