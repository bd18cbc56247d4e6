/*
 * Shows the signed-in user's own questions in a pull-to-refresh list that pages ten rows at a
 * time, always drawing the rows from the local database. Pages fetched in loadFromNet are not
 * drawn directly. The success listener hands them with the handler to FaqSaveTask on a worker
 * thread, and the handler's message 1 redraws the list from FaqDao through loadLocalData.
 * startIndex, endIndex and loadMode are shared by the network callbacks and the local load. Each
 * fetch sets loadMode first, which tells the callbacks whether to advance paging, widen the local
 * window or only stop the indicators.
 */
package com.obdera.chinaacc.assistant.faq.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.app.entity.PageExtra;
import com.obdera.chinaacc.assistant.app.util.AppConfig;
import com.obdera.chinaacc.assistant.app.util.ToastUtil;
import com.obdera.chinaacc.assistant.app.util.ViewUtils;
import com.obdera.chinaacc.assistant.app.ui.base.AppBaseActivity;
import com.obdera.chinaacc.assistant.faq.adapter.FaqListAdapter;
import com.obdera.chinaacc.assistant.faq.data.FaqAnswerCounter;
import com.obdera.chinaacc.assistant.faq.data.FaqDao;
import com.obdera.chinaacc.assistant.faq.data.FaqReadStatusUploader;
import com.obdera.chinaacc.assistant.faq.data.FaqSaveTask;
import com.obdera.chinaacc.assistant.faq.model.Faq;
import com.obdera.chinaacc.assistant.faq.request.FaqGetAllListRequest;
import com.obdera.chinaacc.assistant.search.bean.ScanFaq;
import com.obdera.chinaacc.assistant.search.ui.ScanFaqAskActivity;
import com.obdera.chinaacc.assistant.widget.xlist.XListView;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.EncryptUtil;
import com.obdera.lib.util.AppUtils;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.NetworkUtils;
import com.obdera.lib.util.StringUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 提问集合
 * 
 */
public class FaqListAct extends AppBaseActivity implements XListView.IXListViewListener {
	/** 返回 */
	private ImageView backView;
	/** 标题 */
	private TextView titleView;
    /** 右侧按钮 */
    private TextView rightView;
    /**faq列表*/
    private XListView listView;
    /**faq列表适配器*/
    private FaqListAdapter adapter;
    /**faq列表数据*/
    private List<Faq> faqList;
    /**
     * Local question store; loadLocalData reads the newest endIndex rows from it.
     */
    private FaqDao dataManager;
    /**无数据布局*/
    private RelativeLayout noDataLayout;
    /***开始索引*/
    private int startIndex = 1;
    /***结束索引*/
    private int endIndex = 10;
    /**下拉刷新模式*/
    private final int modeRefresh = 0;
    /**上拉加载模式*/
    private final int modeLoadMore = 1;
    /**空闲模式*/
    private final int modeIdle = 2;
    /**加载模式   下拉刷新  上拉加载 空闲 三种模式*/
    private int loadMode = modeIdle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * 初始化布局
     */
    @Override
    protected void initLayout() {
        super.initLayout();
        setContentView(R.layout.activity_faq_list);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void initData() {
        super.initData();
        dataManager = new FaqDao(this);
        // Starts a worker thread that asks FaqAnswerCounter for answer counts; nothing here waits
        // for it.
        clearOldCache();
    }

    /**
     *  初始化控件
     */
    @Override
    protected void initViews() {
        super.initViews();
        backView = (ImageView) this.findViewById(R.id.iv_head_left);
        backView.setOnClickListener(this);
        backView.setVisibility(View.VISIBLE);
        ViewUtils.expandTouchArea(backView, 10, 10, 10, 10);
        titleView = (TextView) this.findViewById(R.id.tv_head_title);
        titleView.setText(R.string.my_faq);
        rightView = (TextView) this.findViewById(R.id.tv_head_right);
        rightView.setText("求助");
        Drawable drawable=this.getResources().getDrawable(R.drawable.btn_help_ask);
        // setCompoundDrawables draws the icon at its bounds, so they are set to the intrinsic size
        // first; without them the icon has no size.
        drawable.setBounds(0,0,drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        rightView.setCompoundDrawables(drawable, null, null, null);
        rightView.setCompoundDrawablePadding(10);
        rightView.setTextColor(getResources().getColor(R.color.scan_tab_text_normal));
        rightView.setVisibility(View.VISIBLE);
        rightView.setOnClickListener(this);
        listView=(XListView) this.findViewById(R.id.faq_list);
        noDataLayout = (RelativeLayout)findViewById(R.id.no_data_lay);
        noDataLayout.setVisibility(View.INVISIBLE);
        listView.setXListViewListener(this);
        listView.setPullRefreshEnable(true);
        // The dialog is dismissed by whichever runs first: the success listener, the error
        // listener, the offline branch or handler message 1.
        showLoadingMessage("加载中...");
        //首先 从本地加载提问    再 从网络获取 提问
        loadLocalData();
        // Marks the first fetch as load more. A successful first page then moves startIndex to 11
        // and endIndex to 20, and an offline start widens the local window instead of showing the
        // offline toast.
        loadMode=modeLoadMore;
        loadFromNet(startIndex, startIndex+10-1);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // In idle mode the callbacks of the fetch below neither advance paging nor widen the
        // window.
        loadMode=modeIdle;
        loadLocalData();
        if(NetworkUtils.isConnected(getApplicationContext())){
            // startIndex becomes the first row of the last loaded page, e.g. endIndex 20 gives
            // startIndex 11, and rows 1 to 20 are requested in one call.
            startIndex=endIndex-9;
            loadFromNet(1, endIndex);
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        //列表点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	try {
            		// XListView positions are one ahead of faqList indexes, so row 1 is index 0.
            		// The catch only prints any exception from the lookup or the launch.
            		startActivity(new Intent(FaqListAct.this,FaqDetailActivity.class).putExtra("flag", "1").putExtra("faq", (Serializable)faqList.get(position-1)));
            		// Unread "0" becomes "2" only in memory so the row redraws at once; this
            		// method writes nothing to the database.
            		if("0".equals(faqList.get(position-1).getIsRead())){
            			faqList.get(position-1).setIsRead("2");
            			adapter.notifyDataSetChanged();
            		}
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
        });
    }

    @Override
    protected void onLoad() {
        super.onLoad();
    }

    @Override
    protected void onUnload() {
        super.onUnload();
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_head_left:
                finish();
                activity.overridePendingTransition(R.anim.activity_anim, R.anim.push_bottom_out);
                break;
            case R.id.tv_head_right:
                // Asking needs a chosen study book, because its name is passed to the ask screen.
                if(modelApp.getStudyProfile()==null){
                    Toast.makeText(activity, "请先选择辅导教材 再提问", Toast.LENGTH_SHORT).show();
                    break;
                }
		        Bundle b = new Bundle();
			    b.putString("faqType", "3");
			    b.putString("askOrAgainAsk", "0");
                b.putBoolean("isCanChangeBook", true);
			    ScanFaq scanFaq = new ScanFaq();
			    scanFaq.setBookName(modelApp.getStudyProfile().getBookName());
			    b.putSerializable("scanFaq", scanFaq);
			    Intent intent = new Intent(activity, ScanFaqAskActivity.class);
			    intent.putExtras(b);
			    // Request code 200; onActivityResult refreshes on result code 200 whatever the
			    // request code.
			    startActivityForResult(intent, 200);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestcode, int resultcode, Intent intent){
    	super.onActivityResult(requestcode, resultcode, intent);
    	// Switches on the result code, not the request code, so any child activity returning 200
    	// triggers a refresh.
    	switch (resultcode){
    	case 200:
    		onRefresh();
    		break;
    	default:
    		break;
    	}
    }
    
    @Override
    public void onRefresh() {
    	// A refresh reads rows 1 to 10 again and leaves startIndex and endIndex as they are, so a
    	// later load more continues from the previous page position.
    	listView.startRefresh();
    	loadMode=modeRefresh;
        loadFromNet(1, 10);
    }

    @Override
    public void onLoadMore() {
        loadMode=modeLoadMore;
        // Requests the ten rows after the last loaded page, e.g. startIndex 11 asks for rows 11 to
        // 20; startIndex moves only in the success listener.
        loadFromNet(startIndex, startIndex+10-1);
    }

    /**
     * 提问list 适配器
     */
    private void refreshAdapter(){
        // The adapter is built once and later handed the new list, since loadLocalData replaces
        // faqList with a fresh result each time.
        if(adapter==null){
            adapter=new FaqListAdapter(this, faqList);
            listView.setAdapter(adapter);
        }else{
            adapter.setItems(faqList);
        }
    }

    /**
     *  加载本地数据
     */
    private void loadLocalData() {
        // endIndex is the size of the local window. It grows by 10 when a load more fails or runs
        // offline, so that page is read from the database instead.
        faqList = dataManager.findRecent(String.valueOf(endIndex));
        if (faqList != null) {
            Logger.info(TAG, "getLocalDbData list.size = " + faqList.size());
            // Shrinks the window back when the extra ten rows are not held, e.g. endIndex 20 with
            // 8 rows gives 10, so it stays within one page of the stored data.
            if (faqList.size() <= endIndex-10 && endIndex > 10) {
                endIndex = endIndex-10;
            }
            // 显示加载更多还是
            if (faqList.size() >= 9) {
                listView.setPullLoadEnable(true);
            } else {
                listView.setPullLoadEnable(false);
            }
            refreshAdapter();
            noDataLayout.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.VISIBLE);
        } else {
        	listView.setPullLoadEnable(false);
        	// After two seconds the empty view is shown, only if faqList is still null or empty,
        	// which gives the network fetch time to fill it; onDestroy removes this runnable if it
        	// is still pending.
        	handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(faqList == null || faqList.size() == 0){
						noDataLayout.setVisibility(View.VISIBLE);
					}
					
				}
			}, 2000);
        	listView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 联网获取数据
     * @param startIndex
     * @param endIndex
     */
    private void loadFromNet(int startIndex,int endIndex) {
        Logger.info(TAG, "method...getListDataFromNet startIndex = " + startIndex
                + " endIndex = " + endIndex);
        if (NetworkUtils.isConnected(getApplicationContext())) {
            String time = DateUtils.formatDate(new Date());
            // The pkey signature is the encryption of uid, the current time text and the personal
            // key; the same time string is also sent as its own parameter.
            String pkey = EncryptUtil.encrypt(PageExtra.getUid()
                    + time + AppConfig.getPersonalKey());
            String url = AppConfig.getMemberApi()+ "/mobile/bookteaching/faq/getQueListByUid.shtm";

            FaqGetAllListRequest request = new FaqGetAllListRequest(
                    url, successListener, errorListener);
            try {
                // Parameters are written into the map that getParams returns. The AuthFailureError
                // catch only prints the error, and the request is queued either way.
                Map<String, String> params = request.getParams();
                params.put("pkey", pkey);
                params.put("time", time);
                params.put("uid", PageExtra.getUid());
                params.put("startIndex", String.valueOf(startIndex));
                params.put("endIndex", String.valueOf(endIndex));
                params.put("platformSource", "1");
                params.put("version", AppUtils.getVersionName(activity));
                Logger.info(TAG, "FaqGetAllListRequest url = "
                        + StringUtils.buildUrl(url, params));
            } catch (AuthFailureError e) {
                e.printStackTrace();
            }
            BaseApplication.getInstance().getRequestQueue()
                    .add(request);
        } else {
        	// When offline no callback will run, so the dialog and both indicators are stopped
        	// here.
        	dismissLoadingDialog();
            listView.stopRefresh();
            listView.stopLoadMore();
            if(loadMode==modeLoadMore)
            {
            	// For load more the local window grows by 10 so the next page comes from the
            	// database; loadLocalData shrinks it back if those rows are not held.
            	this.endIndex += 10 ;
                loadLocalData();
            }
            else if(loadMode==modeRefresh)
            {
            	ToastUtil.showIconToast(getApplicationContext(), R.drawable.alert_icon_warn, R.string.please_online_fault);
            }
            // Every offline path ends in idle mode.
            loadMode=modeIdle;
        }
    }

    Response.Listener<List<Faq>> successListener = new Response.Listener<List<Faq>>() {

        @Override
        public void onResponse(List<Faq> list) {
        	FaqListAct.this.dismissLoadingDialog();
            // A null list only stops the indicators. loadMode is not reset in this listener, in
            // any branch.
            if (list == null) {
                Logger.info(TAG, "参数错误");
                listView.stopRefresh();
                listView.stopLoadMore();
            } else if (list.size() == 0) {
                Logger.info(TAG, "无提问数据");
                // The "no more data" toast appears only during load more with rows already shown,
                // so an empty first page stays silent.
                if(faqList!=null && faqList.size()!=0)
                {
                    if(loadMode==modeLoadMore)
                        com.obdera.lib.widget.ToastUtil.show(activity, "无更多数据");
                }
                listView.stopRefresh();
                listView.stopLoadMore();
            } else {
                 Logger.info(TAG, "list.size = "
                        + list.size());
                    // The rows are not drawn from here. FaqSaveTask gets the list and the handler,
                    // and the view is rebuilt from the database in the handler's message 1 case.
                    new Thread(new FaqSaveTask(activity,handler,list)).start();
                if(loadMode==modeLoadMore)
                {
                    // Paging advances only for load more, e.g. startIndex 1 becomes 11 and
                    // endIndex 20.
                    startIndex = startIndex+10;
                    endIndex = startIndex+9;
                }
                
            }
        }
    };
    Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            error.printStackTrace();
            Logger.error(TAG, "onErrorResponse");
            FaqListAct.this.dismissLoadingDialog();
            listView.stopRefresh();
            listView.stopLoadMore();
            // A failed load more widens the window by 10, shows the cached rows and goes idle; in
            // other modes the error only stops the indicators.
            if(loadMode==modeLoadMore)
            {
            	endIndex += 10;
                loadMode=modeIdle;
                loadLocalData();
            }
        }
    };

    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	Logger.info("life", "onDestroy");
    	// Read states are uploaded by FaqReadStatusUploader on a worker thread that can outlive
    	// this activity.
    	listView.resetState();
    	new Thread(){
    		@Override
    		public void run() {
    			FaqReadStatusUploader.getInstance(activity).uploadReadStatus();
    		}
    	}.start();
    	// 销毁handler所有消息和runnable
        handler.removeCallbacksAndMessages(null);
    }
    
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 1 ends any refresh or load more and redraws the list from the database.
                case 1:
                	FaqListAct.this.dismissLoadingDialog();
                	listView.stopRefresh();
                    listView.stopLoadMore();
                    listView.resetState();
                    loadLocalData();
                    break;
                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };
    
    /**
     * Starts a worker thread that asks FaqAnswerCounter for answer counts; no cache is cleared in
     * this method.
     */
    private void clearOldCache() {
        new Thread() {
            @Override
            public void run() {
            	FaqAnswerCounter.getInstance(activity).requestAnswerCount();
            }
        }.start();
    }
}
