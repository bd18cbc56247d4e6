/*
 * Builds the FAQ list panel for a scanned question or knowledge point. The host calls setScanData,
 * which pages FAQs from ScanFaqGetListRequest into faqList. When the first result arrives, the
 * panel inflates either the list stub or the no-data stub. Each successful response also sets
 * resultType, which decides whether the ask, follow-up and load-more actions open
 * ScanFaqAskActivity (through LoginAct when signed out) or the buy-course dialog. When resultType
 * is neither 1 nor 2, asking first calls CheckSupportAskRequest and acts on its answer. The host
 * context must be an AppBaseActivity, because loading dialogs are shown and dismissed on it.
 */
package com.obdera.chinaacc.assistant.search.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.app.entity.PageExtra;
import com.obdera.chinaacc.assistant.app.ui.LoginAct;
import com.obdera.chinaacc.assistant.app.ui.ModelApplication;
import com.obdera.chinaacc.assistant.app.ui.base.AppBaseActivity;
import com.obdera.chinaacc.assistant.app.util.ToastUtil;
import com.obdera.chinaacc.assistant.jpush.WebActivity;
import com.obdera.chinaacc.assistant.search.adapter.ScanFaqAdapter;
import com.obdera.chinaacc.assistant.search.bean.ScanFaq;
import com.obdera.chinaacc.assistant.search.bean.ScanPoint;
import com.obdera.chinaacc.assistant.search.bean.ScanQuestion;
import com.obdera.chinaacc.assistant.search.bean.ScanResult;
import com.obdera.chinaacc.assistant.search.callback.ResultCallback;
import com.obdera.chinaacc.assistant.search.point.CheckSupportAskRequest;
import com.obdera.chinaacc.assistant.search.point.ScanFaqGetListRequest;
import com.obdera.chinaacc.assistant.search.ui.ScanFaqAskActivity;
import com.obdera.chinaacc.assistant.widget.dialog.AlertDialogBuilder;
import com.obdera.chinaacc.assistant.widget.dialog.AnimationType;
import com.obdera.chinaacc.assistant.widget.xlist.XListView;
import com.obdera.lib.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the adapter's ask listener and as the XListView's refresh and load-more listener;
 * showListView and bindAdapter register it.
 */
public class ScanFaqListController implements ScanFaqAdapter.FaqAskListener,XListView.IXListViewListener{

    private Context context;
    private AppBaseActivity activity;
    private ModelApplication app;

    private  View rootView;

    private String scanId;
    private ScanPoint scanPoint;
    private ScanQuestion scanQuestion;
    private ScanResult scanResult;
    /**
     * Also works as a guard: loadData sends only while this is null, and only onRefresh and
     * onLoadMore clear it, so calling setScanData again does not send a new request.
     */
    ScanFaqGetListRequest faqListLoader;
    CheckSupportAskRequest questionLoader;

    private ViewStub listStub, noDataStub;

    private List<ScanFaq> faqList;
    private XListView faqListView;
    private ScanFaqAdapter faqAdapter;

    private  RelativeLayout listRootLayout;
    private TextView loadMoreText;
    private LinearLayout loadMoreLayout;

    private Button askButton;
    /**
     * A successful list response overwrites this with its arg1, and faqCheckCallback overwrites it
     * with the parsed permission; any value other than 1 or 2 makes onAskClick check permission
     * first.
     */
    private int resultType = 1; // 1为有权限  2为无权限

    private ResultCallback faqListCallback = new ResultCallback() {
        @Override
        public void onResult(Message msg) {
            // Both pull states end first, whatever the outcome, so neither indicator stays active.
            if(faqListView!=null){
                faqListView.stopRefresh();
                faqListView.stopLoadMore();
            }
            switch (msg.what) {
                case 0:
                    List<ScanFaq> incQAs = (List<ScanFaq>) msg.obj;
                    resultType = msg.arg1;
                    // Example: the first page returns 10 items, so startIndex becomes 11 and the
                    // next page asks for 11 to 21; the value comes from the merged size, so
                    // dropped duplicates move the next start back.
                    if (incQAs != null && incQAs.size() > 0) {
                        mergeFaqs(incQAs);
                        startIndex = faqList.size()+1;
                        showListView();
                    } else if (startIndex == 1) {
                        showNoDataView();
                    }
                    activity.dismissLoadingDialog();
                    break;

                case -1: //入口无数据或网络错误
                case -2:
                    // Errors show the no-data view only before any list exists; once the list is
                    // shown, a failed refresh or page keeps the old items.
                    if (faqListView == null) {
                        showNoDataView();
                    }
                    activity.dismissLoadingDialog();
                    break;
            }
        }
    };

    /**
     * 1-based index of the next item to request; onRefresh resets it, and a non-empty response
     * moves it past the merged list.
     */
    private int startIndex = 1;
    private int pageSize = 10;
    /**
     * Set once updateLoadMoreVisibility has measured the list; only resetAndReload clears it, so
     * the measuring can run again.
     */
    private boolean adapterMeasured=false;

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.no_faq_ask: //提问
                    onAskClick();
                    break;

                case R.id.click_loadmore:
                    showBuyCourseDialog("用户您好，购买课程后将可以免费获得高质量答疑服务");
                    break;
            }
        }
    };

    /**
     * The context is cast to AppBaseActivity, so any other Context fails here; the view is
     * inflated at once, but nothing loads until setScanData is called.
     */
    public ScanFaqListController(Context context){
        this.context = context;
        activity = (AppBaseActivity) this.context;
        app = (ModelApplication) this.context.getApplicationContext();
        initView();
    }

    /**
     * Leaves every field unset, so getView returns null.
     */
    public ScanFaqListController() {
    }

    /**
     * A question wins over a point: the question's board id becomes scanId, otherwise the point's
     * description does. The result is kept only to pass on to the ask page, and loading starts
     * immediately.
     */
    public void setScanData(ScanQuestion question, ScanPoint point,ScanResult result){
        this.scanResult = result;
        if(question!=null){
            this.scanQuestion = question;
            scanId =question.getBoardId()+"";
        }else if(point!=null){
            this.scanPoint = point;
            scanId = this.scanPoint.getDescription()+"";
        }
        loadData();
    }

    private void initView(){
        rootView = LayoutInflater.from(context).inflate(R.layout.view_scan_faq_list, null);
    }

    public View getView(){
        return rootView;
    }

    /**
     * 获取入口的数据和权限信息
     */
    private void loadData(){
        // Without a network, only a list that is already shown is reset, with a toast; before the
        // first result, nothing visible happens.
        if(NetworkUtils.isConnected(context)){
            // A non-null loader means a request is already in flight or finished; onRefresh and
            // onLoadMore clear it before asking for another page.
            if(faqListLoader ==null){
                activity.showLoadingDialog(R.string.data_loading);
                if(scanQuestion!=null){
                    // The first argument marks the source kind, "0" for a question and "1" for a
                    // point; the range end is startIndex plus pageSize, e.g. 1 and 11 for the
                    // first page.
                    faqListLoader = new ScanFaqGetListRequest(context,"0",scanQuestion,null,startIndex+"",(startIndex+pageSize)+"", faqListCallback);
                }else if(scanPoint!=null){
                    faqListLoader = new ScanFaqGetListRequest(context,"1",null,scanPoint,startIndex+"",(startIndex+pageSize)+"",faqListCallback);
                }
                faqListLoader.send();
            }
        }else{ //无网络
            if(faqListView!=null){
                faqListView.stopRefresh();
                faqListView.resetState();
                faqListView.stopLoadMore();
                ToastUtil.showIconToast(context, R.drawable.alert_icon_warn, R.string.please_online_fault);
            }
        }
    }

    /**
     * Clears the measured flag so the next bind checks again whether the list fills its container,
     * then reloads from the first item.
     */
    public void resetAndReload(){
        adapterMeasured =false;
        onRefresh();
    }

    /**
     * 无数据显示
     */
    private void showNoDataView(){
        // The noDataStub check makes the inflation happen only once, since a ViewStub can be
        // inflated only one time.
        if(rootView!=null && noDataStub==null){
            rootView.setBackgroundColor(context.getResources().getColor(R.color.white));
            noDataStub = (ViewStub) rootView.findViewById(R.id.scan_faq_list_nodata);
            noDataStub.inflate();
            askButton = (Button) rootView.findViewById(R.id.no_faq_ask);
            askButton.setOnClickListener(clickListener);
        }
    }

    /**
     * 有数据显示
     */
    private void showListView(){
        // The list stub is inflated and its listeners wired only on the first call, while
        // bindAdapter runs on every call to show the latest faqList. Pull-to-load starts disabled;
        // bindAdapter or updateLoadMoreVisibility turns it on later.
        if(rootView!=null && faqListView==null){
            rootView.setBackgroundColor(context.getResources().getColor(R.color.scan_public_bg_color));
            listStub = (ViewStub) rootView.findViewById(R.id.scan_faq_list_vs);
            listStub.inflate();
            faqListView = (com.obdera.chinaacc.assistant.widget.xlist.XListView) rootView.findViewById(R.id.scan_faq_list);

            listRootLayout  = (RelativeLayout) rootView.findViewById(R.id.list_scan_list_root);
            loadMoreText = (TextView) rootView.findViewById(R.id.click_loadmore);
            loadMoreLayout = (LinearLayout) rootView.findViewById(R.id.click_ll);
            loadMoreText.setOnClickListener(clickListener);
            faqListView.setXListViewListener(this);
            faqListView.setPullRefreshEnable(true);
            faqListView.setPullLoadEnable(false);
        }
        bindAdapter();
    }

    /**
     * Runs at most once per reset. It measures every adapter item with no size limit, sums the
     * heights and compares the sum with listRootLayout's height. Example: 3 items of 120px in an
     * 800px container give 360 < 800, so the buy prompt shows and pull-to-load is disabled.
     */
    public void updateLoadMoreVisibility(ListView listView){
        ListAdapter listAdapter =  listView.getAdapter();
        if (listAdapter == null ||adapterMeasured)
            return;
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(
                    View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));
            totalHeight += listItem.getMeasuredHeight();
            Log.w("HEIGHT" + i, String.valueOf(totalHeight));
        }
        // 列表内容不足一屏时显示购买提示，不再上拉加载
        if(totalHeight < listRootLayout.getHeight()){
            loadMoreLayout.setVisibility(View.VISIBLE);
            faqListView.setPullLoadEnable(false);
        }else{
            faqListView.setPullLoadEnable(true);
        }
        adapterMeasured =true;
    }

    /**
     * 绑定适配器
     */
    private void bindAdapter(){
        // More than 10 merged items turns pull-to-load on; with exactly 10 it keeps its earlier
        // setting.
        if(faqList.size()>10){
            faqListView.setPullLoadEnable(true);
        }
        if(faqAdapter==null){
            faqAdapter = new ScanFaqAdapter(context,faqList);
            faqListView.setAdapter(faqAdapter);
            faqAdapter.setAskListener(this);
        }else{
            faqAdapter.setItems(faqList);
        }

        // A height of 0 means the container has not been laid out yet, so the measuring waits for
        // a layout pass. The listener stays registered, but later passes return early once
        // adapterMeasured is set.
        if(listRootLayout.getHeight()==0){
            ViewTreeObserver vto = listRootLayout.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The fill check runs only when resultType is 2.
                    if(resultType ==2){
                        updateLoadMoreVisibility(faqListView);
                    }
                }
            });
        }else{
            if(resultType ==2){
                updateLoadMoreVisibility(faqListView);
            }
        }

        // The position is shifted down by one before faqList is indexed, so list position 1 maps
        // to the first FAQ.
        faqListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                faqAdapter.bindToggle((ScanFaqAdapter.ScanFaqViewHolder) view.getTag(), faqList.get(position-1));
            }
        });
    }

    /**
     * 提问入口
     */
    public void onAskClick(){
        // For any resultType other than 1 or 2, the server is asked for permission first;
        // faqCheckCallback then opens the ask page or the buy dialog.
        if(resultType ==1){ //有权限时
            openScanFaqAsk();
        }else if(resultType ==2){
            showBuyCourseDialog("用户您好，购买课程后将可以免费获得高质量答疑服务");
        }else{
            requestFaqType(scanId); //请求提问权限
        }
    }

    /**
     * 打开提问页
     */
    private void openScanFaqAsk(){
        // askOrAgainAsk "0" marks a first question. faqType is "1" for a question source and "2"
        // for a point, and the bundle stays empty if neither is set.
        Bundle bundle = new Bundle();
        if(scanQuestion!=null){
            bundle.putSerializable("scanQuestion", scanQuestion);
            bundle.putString("askOrAgainAsk", "0");
            bundle.putSerializable("scanResult", scanResult);
            bundle.putString("faqType", "1");
        }else if(scanPoint!=null){
            bundle.putSerializable("scanPoint", scanPoint);
            bundle.putString("askOrAgainAsk", "0");
            bundle.putSerializable("scanResult", scanResult);
            bundle.putString("faqType", "2");
        }
        openAskOrLogin(bundle);
    }

    /**
     * When signed out, the same bundle goes to LoginAct, with ScanFaqAskActivity's class under
     * classStr; when signed in, the ask page opens with request code 200.
     */
    private void openAskOrLogin(Bundle bundle){
        if (PageExtra.isLoggedIn()) {
            startAskActivityForResult(bundle);
        } else {
            Intent loginIntent = new Intent(context, LoginAct.class);
            loginIntent.putExtra("classStr", ScanFaqAskActivity.class);
            loginIntent.putExtras(bundle);
            activity.startActivity(loginIntent);
        }
    }

    /**
     * item去追问
     */
    @Override
    public void onAskClicked(ScanFaq scanFaq) {
        // Follow-ups are blocked only for resultType 2; any other value, including one not yet
        // checked, goes straight to the follow-up page.
        if(resultType ==2){
            showBuyCourseDialog("用户您好，购买课程后将可以免费获得高质量答疑服务");
        }else{
            openAgainAskPage(scanFaq);
        }
    }

    /**
     * 追问跳转
     */
    private void openAgainAskPage(ScanFaq faq){
        Bundle bundle = new Bundle();
        // Writes the current study profile's book onto the passed FAQ object itself before it is
        // serialized into the bundle.
        faq.setBookId(app.getStudyProfile().getBookId());
        faq.setBookName(app.getStudyProfile().getBookName());
        // Uses the same keys as openScanFaqAsk, except that askOrAgainAsk is "1" and the FAQ is
        // added under scanFaq.
        if(scanQuestion!=null){
            bundle.putSerializable("scanQuestion", scanQuestion);
            bundle.putString("askOrAgainAsk", "1");
            bundle.putSerializable("scanResult", scanResult);
            bundle.putString("faqType", "1");
            bundle.putSerializable("scanFaq", faq);
        }else if(scanPoint!=null){
            bundle.putSerializable("scanPoint", scanPoint);
            bundle.putString("askOrAgainAsk", "1");
            bundle.putSerializable("scanResult", scanResult);
            bundle.putSerializable("scanFaq", faq);
            bundle.putString("faqType", "2");
        }
        openAskOrLogin(bundle);
    }

    private void startAskActivityForResult(Bundle bundle){
        Intent scanAskByContentItent = new Intent(context,ScanFaqAskActivity.class);
        scanAskByContentItent.putExtras(bundle);
        activity.startActivityForResult(scanAskByContentItent, 200);
    }

    /**
     * 加载第一页数据
     */
    @Override
    public void onRefresh() {
        // Resetting startIndex makes mergeFaqs replace faqList instead of appending to it, and
        // clearing the loader lets loadData send again.
        startIndex = 1;
        faqListLoader = null; // for reload
        loadData();
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        // For resultType 2 no request is sent; stopLoadMore ends the pull that triggered this
        // call.
        if(resultType ==2){
            showBuyCourseDialog("用户您好，购买课程后将可以免费获得高质量答疑服务");
            faqListView.stopLoadMore();
        }else{
            // startIndex is kept, so the request continues after the merged list.
            faqListLoader = null; // for reload
            loadData();
        }
    }

    /**
     * 提示对话框
     */
    private void showBuyCourseDialog(String tipMessage){
        // The negative button's text is set twice; the later "取消" wins, and its click only
        // dismisses the dialog.
        AlertDialogBuilder.with(context).setBackgroundRes(R.drawable.dialog_bg).setTitle("购买课程").setTitleColor("#000000").
                setMessage(tipMessage).setMessageColor("#000000").setIcon(context.getResources().getDrawable(R.drawable.ic_launcher)).
                setCancelable(false).setAnimationDuration(500).setAnimationType(AnimationType.SlideBottom).setNegativeText("免费看课").setPositiveText("立即购买").setNegativeText("取消").setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialogBuilder.with(context).dismiss();
            }
        }).setPositiveListener(new View.OnClickListener() {
            // Buying dismisses the dialog and opens the course-selection page in WebActivity with
            // request code 1.
            @Override
            public void onClick(View v) {
                AlertDialogBuilder.with(context).dismiss();
                Intent intent = new Intent(context,WebActivity.class);
                intent.putExtra("Url", "http://m.learning.example/m_member/selectcourse/index.shtm");
                intent.putExtra("Title", "选课中心");
                activity.startActivityForResult(intent, 1);
            }
        }).show();
    }

    private ResultCallback faqCheckCallback = new ResultCallback() {
        @Override
        public void onResult(Message msg) {
            // The loading dialog is dismissed first for every outcome, and both error codes fall
            // back to the buy-course dialog.
            activity.dismissLoadingDialog();
            switch (msg.what) {
                case -2:
                case -1:
                    showBuyCourseDialog("用户您好，购买课程后将可以免费获得高质量答疑服务");
                    break;

                case 0:
                    String permissionType = (String) msg.obj;
                    // msg.obj must be a numeric string, or parseInt throws; the parsed value
                    // replaces resultType for later clicks.
                    resultType = Integer.parseInt(permissionType);
                    if (String.valueOf(1).equals(permissionType)) {
                        // A scanId of "0" is replaced by the point id carried in arg1, and that id
                        // is also written into the point's description.
                        if("0".equals(scanId)){
                            String pointId = msg.arg1+"";
                            scanPoint.setDescription(pointId);
                            scanId = pointId;
                        }
                        openScanFaqAsk();
                    }else if (String.valueOf(2).equals(permissionType)){
                        showBuyCourseDialog("用户您好，购买课程后将可以免费获得高质量答疑服务");
                    }
                    break;
            }
        }
    };

    /**
     * The point id is sent only when a point is set; for a question source it is null.
     */
    private void requestFaqType(String wordOrPoint){
        if(NetworkUtils.isConnected(context)){
            activity.showLoadingDialog(R.string.data_loading);
            if(scanPoint!=null){
                questionLoader = new CheckSupportAskRequest(context,wordOrPoint,scanPoint.getPointId(),faqCheckCallback);
            }else{
                questionLoader = new CheckSupportAskRequest(context,wordOrPoint,null, faqCheckCallback);
            }
            questionLoader.send();
        }else{
            ToastUtil.showIconToast(context,R.drawable.alert_icon_warn, R.string.please_online_fault);
        }
    }

    private void mergeFaqs(List<ScanFaq> incQAs) {
        // The first page, or the first response of all, starts a new list. Later pages append only
        // the items that contains does not already find, so repeats across pages are dropped.
        if(faqList==null|| startIndex ==1){
            faqList = new ArrayList<ScanFaq>();
        }
        for(ScanFaq faq: incQAs){
            if(!faqList.contains(faq)){
                faqList.add(faq);
            }
        }
    }

}
