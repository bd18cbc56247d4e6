/*
 * Lists knowledge points found by a keyword search and loads more as the user pulls up. The
 * constructor takes the first result, keyword and subject id, builds the XListView, decides
 * whether pull-to-load is on and fills the adapter. Each pull sends a SearchPointRequest. Its
 * callback appends the new points and teachers to the same ScanPointData the adapter shows, then
 * refreshes the list. Pull-to-load is turned off on a short page, on a -1 failure or when the
 * total is not 1.
 */
package com.obdera.chinaacc.assistant.search.view;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.app.util.LoadingDialog;
import com.obdera.chinaacc.assistant.app.util.ToastUtil;
import com.obdera.chinaacc.assistant.search.adapter.ScanPointAdapter;
import com.obdera.chinaacc.assistant.search.bean.ScanPointData;
import com.obdera.chinaacc.assistant.search.callback.ResultCallback;
import com.obdera.chinaacc.assistant.search.point.SearchPointRequest;
import com.obdera.chinaacc.assistant.widget.xlist.XListView;
import com.obdera.lib.util.NetworkUtils;
import com.obdera.lib.util.StringUtils;

/**
 * 描述：搜索知识点结果
 */
public class SearchPointResultView {

    private Context context;
    private View rootView;
    private XListView resultListView;
    private ScanPointAdapter resultAdapter;
    LoadingDialog loadingDialog;
    private ScanPointData searchPointResult;
    private SearchPointRequest loadMoreTask;//知识点

    public View getRootView() {
        return rootView;
    }

    /**
     * pointData and its point list must be non-null, because initListView reads the list size
     * before any null check.
     */
    public SearchPointResultView(Context context,ScanPointData pointData,String keyword,String subjectId) {
        this.context=context;
        this.searchPointResult=pointData;
        this.keyword=keyword;
        this.subjectId=subjectId;
        initViews();
        initListView();
        updateAdapter();
    }

    private void initViews() {
        rootView= LayoutInflater.from(context).inflate(R.layout.view_search_point_result,null);
        resultListView=(XListView)rootView.findViewById(R.id.search_point_result_listView);
    }

    private void initListView() {
        // A first result with fewer than four points, e.g. three, disables pull-to-load; four or
        // more enables it.
        if(searchPointResult.getPoints().size()<4){
            resultListView.setPullLoadEnable(false);
        }else{
            resultListView.setPullLoadEnable(true);
        }
        // Refresh does nothing; only load-more does work.
        resultListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                requestMore();
            }
        }, R.id.search_point_result_listView);
    }

    /**
     * The adapter holds searchPointResult itself, so appending to its lists and calling this again
     * redraws the added rows; an empty result leaves the list without an adapter.
     */
    private void updateAdapter() {
        if (searchPointResult != null && searchPointResult.getPoints() != null && searchPointResult.getPoints().size() >= 1) {
            if (resultAdapter == null) {
                resultAdapter = new ScanPointAdapter(context,searchPointResult);
                resultListView.setAdapter(resultAdapter);
            } else {
                resultAdapter.setData(searchPointResult);
                resultAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Kept from the constructor and sent unchanged with every load-more request.
     */
    private String keyword;
    private String subjectId;

    private void requestMore() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtil.showIconToast(context, R.drawable.alert_icon_warn, R.string.please_online_fault);
        } else {
            showLoading();
            if (loadMoreTask == null) {
                loadMoreTask = new SearchPointRequest(loadMoreCallback);
            }
            // The second argument is the loaded count plus one; eight points shown gives 9.
            loadMoreTask.setPointQuery(keyword, searchPointResult.getPoints().size() + 1, subjectId);
            loadMoreTask.requestPoints();
        }
    }

    private ResultCallback loadMoreCallback = new ResultCallback() {
        @Override
        public void onResult(Message msg) {
            // The dialog and the footer's loading state end before the result is handled, whatever
            // the branch.
            hideLoading();
            resultListView.stopLoadMore();
            switch (msg.what) {
                case 0://成功
                    ScanPointData moreData = (ScanPointData) msg.obj;
                    // New points and teachers are appended only when getTotal() is 1; any other
                    // value stops further loading. An appended page with fewer than four points
                    // also turns loading off.
                    if (moreData.getTotal() == 1) {
                        searchPointResult.getPoints().addAll(moreData.getPoints());
                        searchPointResult.getTeachers().addAll(moreData.getTeachers());
                        if (moreData.getPoints().size() < 4) {
                            resultListView.setPullLoadEnable(false);
                        }
                        updateAdapter();
                    } else {
                        resultListView.setPullLoadEnable(false);
                    }
                    break;
                // Failure with a message: loading stops, and the returned text is shown, or a
                // default when it is empty.
                case -1:
                    resultListView.setPullLoadEnable(false);
                    String msgStr = (String) msg.obj;
                    if (StringUtils.isEmpty(msgStr)) {
                        msgStr = "获取数据异常！";
                    }
                    Toast.makeText(context, msgStr, Toast.LENGTH_SHORT).show();
                    break;
                // A network error leaves pull-to-load on, so the user can pull again.
                case -2://网络请求异常
                    Toast.makeText(context, "请求网络异常！", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    private void showLoading() {
        // The dialog is created once and reused across loads.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context, R.string.data_loading, android.R.style.Theme_Translucent_NoTitleBar);
        }
        loadingDialog.show();
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

}
