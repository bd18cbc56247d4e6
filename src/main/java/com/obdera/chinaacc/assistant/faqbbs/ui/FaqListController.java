/*
 * Builds and drives a question-and-answer list for a host that must be both a Context and an
 * AppBaseFragment, in one of three modes held in listType: 10 pages the home list by the smallest
 * loaded id, 11 pages keyword search results by page number, and 12 shows the full history with
 * paging and refresh turned off. The root layout is inflated at construction, but the list and
 * empty-state stubs are inflated only when the first result arrives. Requests flow from startLoad,
 * onRefresh, onLoadMore or the load-more button into loadData, which starts a FaqListRequest or
 * FaqSearchTask. Their callbacks append to the shared faqList and call showList or showNoData,
 * with the loading flag keeping load-more requests from overlapping. Ask and ask-again actions
 * build a Bundle and go through openAsk, which sends the user to login first when needed, while
 * touch and scroll listeners slide the optional tab view in and out.
 */
package com.obdera.chinaacc.assistant.faqbbs.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.app.entity.PageExtra;
import com.obdera.chinaacc.assistant.app.util.ToastUtil;
import com.obdera.chinaacc.assistant.app.fragment.base.AppBaseFragment;
import com.obdera.chinaacc.assistant.app.ui.LoginAct;
import com.obdera.chinaacc.assistant.app.ui.MainAct;
import com.obdera.chinaacc.assistant.faqbbs.adapter.FaqAnswerAdapter;
import com.obdera.chinaacc.assistant.faqbbs.model.FaqItem;
import com.obdera.chinaacc.assistant.faqbbs.net.FaqListRequest;
import com.obdera.chinaacc.assistant.faqbbs.net.FaqSearchTask;
import com.obdera.chinaacc.assistant.widget.xlist.XListView;
import com.obdera.chinaacc.assistant.search.bean.ScanFaq;
import com.obdera.chinaacc.assistant.search.callback.ResultCallback;
import com.obdera.chinaacc.assistant.search.ui.ScanFaqAskActivity;
import com.obdera.lib.util.NetworkUtils;
import com.obdera.lib.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 问答功能数据列表，添加View 设置adapter等
 */
public class FaqListController implements FaqAnswerAdapter.AskClickListener, XListView.IXListViewListener {
    // 问答数据列表Adapter
    private FaqAnswerAdapter faqAdapter;
    // 问答数据列表控件父布局
    private View rootView;
    // 列表无数据、有数据View视图
    private ViewStub noDataStub, listStub;
    // 问答列表控件
    private XListView faqListView;
    // 无问答数据布局、提问按钮
    private Button askButton;
    // 更多数据按钮
    private TextView loadMoreText;
    // 该控件包含有更多按钮布局
    private LinearLayout loadMoreLayout;
    // 问答列表根布局
    private RelativeLayout listRoot;
    // 问答无数据图标
    private ImageView noFaqImage;
    // 问答数据列表Adapter的数据源List
    private List<FaqItem> faqList = new ArrayList<FaqItem>();
    // 问答列表数据请求
    private FaqListRequest listRequest;
    // 当前列表所在页数 适用于更多问答数据
    private int page = 1;

    // 问答标题搜索关键词
    private String keyword;

    // 列表类型：10 首页问答，11 搜索问答，12 全部问答记录
    private int listType = 10;
    // 每次请求问答列表所传数据量
    private int pageSize = 10;
    // 问答搜索列表，页数
    private int searchPage = 1;

    // 上下文对象
    private Context context;

    // 问答详情列表点击切换Activity对象
    private AppBaseFragment fragment;
    /**
     * Set only when the host is a MainAct.
     */
    private MainAct mainAct;
    /**
     * Set only when the host is a FaqHistoryListAct.
     */
    private FaqHistoryListAct historyAct;

    /**
     * Passed unchanged to every FaqListRequest in mode 10.
     */
    private String courseId, chapterId, sectionId;
    /**
     * Told once, with what code -1, that the empty view has first been shown; may be null.
     */
    private Handler handler;
    // 已加载问答中最小的问答id，用于请求更多
    private String lastFaqId = "";
    // 标记正在请求更多数据 防止重复
    private boolean loading = false;
    // 问答列表数据回调
    private FaqListRequest.FaqListCallback listCallback = new FaqListRequest.FaqListCallback() {
        @Override
        public void onFaqsLoaded(List<FaqItem> faqs) {
            // The list view exists only after showList has run once, so the first reply skips this
            // block.
            if (faqListView != null) {
                faqListView.stopRefresh();
                faqListView.stopLoadMore();
                // A reply of exactly pageSize items means more may follow; e.g. 7 items with
                // pageSize 10 turns pull-to-load off.
                if (faqs.size() == pageSize) {
                    faqListView.setPullLoadEnable(true);
                } else {
                    faqListView.setPullLoadEnable(false);
                }
            }

            fragment.hideLoading();
            // An empty reply shows the no-data view when the list is empty; on a next page
            // showNoData only shows a "no more" toast and disables loading.
            if (faqs.size() == 0) {
                showNoData();
            }
            else {
                faqList.addAll(faqs);
                showList();

                // Keeps the smallest numeric id in this batch as the cursor for the next page;
                // e.g. ids "120", "118", "125" leave lastFaqId "118".
                try {
                    lastFaqId = faqs.get(0).getFaqId();
                    for (FaqItem faqItem : faqs) {
                        // A non-numeric id throws, which stops the scan and keeps whatever
                        // lastFaqId held at that point.
                        if (Integer.parseInt(lastFaqId) > Integer.parseInt(faqItem
                                .getFaqId())) {
                            lastFaqId = faqItem.getFaqId();
                        }

                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            loading = false;
        }

    };
    // 列表搜索获取数据回调
    private ResultCallback searchCallback = new ResultCallback() {

        public void onResult(Message msg) {

            // Search paging uses searchPage, so unlike listCallback this callback never touches
            // lastFaqId.
            if (null != faqListView) {
                faqListView.stopRefresh();
                faqListView.stopLoadMore();
            }

            fragment.hideLoading();

            switch (msg.what) {

                case -2: // 无法获取数据，网络错误

                    // What -2 means a network failure, shown as a short toast while the current
                    // list is kept.
                    Toast.makeText(context, "请求网络异常！",
                            Toast.LENGTH_SHORT).show();
                    break;

                case -1:

                    String message = (String) msg.obj;
                    if (StringUtils.isEmpty(message)) {
                    }

                    break;

                case 0:

                    @SuppressWarnings("unchecked")
                    List<FaqItem> faqs = (List<FaqItem>) msg.obj;
                    // A search page is five items, so exactly five results keeps pull-to-load on
                    // and fewer turns it off.
                    if (faqs.size() == 5)// 一页数据
                    {
                        faqListView.setPullLoadEnable(true);
                    }
                    else {
                        faqListView.setPullLoadEnable(false);
                    }
                    if (faqs.size() == 0)// 没有数据
                        showNoData();
                    else {
                        faqList.addAll(faqs);
                        showList(); // 加载布局
                    }
                    break;

                default:
                    break;

            }
            // Cleared whatever the result code, so a later onLoadMore can run again.
            loading = false;
        }

    };
    // 是否已测量过列表高度
    private boolean measured = false;
    // 提问、加载更多按钮监听器
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // One listener serves both the empty-state ask button and the load-more text, told
            // apart by view id.
            switch (v.getId()) {
                case R.id.no_faq_ask:
                    onAskClicked();
                    break;
                case R.id.click_loadmore:
                    loadData();
                    break;
                default:
                    break;
            }
        }
    };

    private LinearLayout faqTab;

    /**
     * Casting the context to AppBaseFragment throws ClassCastException unless the host is both
     * types; a null faqTab turns off the tab-sliding listeners in showList.
     */
    public FaqListController(Context context, int type, View faqTab) {
        super();
        listType = type;
        this.context = context;
        this.fragment = ((AppBaseFragment) this.context);
        if (context instanceof MainAct) {
            this.mainAct = ((MainAct) this.context);
        }
        if (context instanceof FaqHistoryListAct) {
            this.historyAct = ((FaqHistoryListAct) this.context);
        }
        if (this.faqTab == null) {
            this.faqTab = ((LinearLayout) faqTab);
        }
        initLayout();
    }

    /**
     * The layout was already chosen in the constructor, so this only changes which mode loadData
     * and the adapter follow.
     */
    public void setListType(int type) {
        listType = type;// 10，11，12
        if (faqAdapter != null) {
            faqAdapter.setType(type);
        }
    }

    public void setKeyword(String word) {
        keyword = word;
    }

    // 布局初始化
    private void initLayout() {
        // Mode 12 uses the history layout; every other type uses the normal list layout, both with
        // the same stub ids.
        if (listType != 12) {
            rootView = LayoutInflater.from(context).inflate(
                    R.layout.view_bbs_faq_list, null);
        } else // 12 全部记录
        {
            rootView = LayoutInflater.from(context).inflate(
                    R.layout.view_bbs_faq_history_list, null);
        }
    }

    // 加载布局
    private void showList() {
        // The stub is inflated and the list wired only on the first call, since faqListView stays
        // null until then.
        if (null != rootView) {
            if (null == faqListView) { // 若问答列表为空，则添加。只加载一次
                rootView.setBackgroundColor(context.getResources().getColor(
                        R.color.scan_public_bg_color));
                listStub = (ViewStub) rootView.findViewById(R.id.scan_faq_list_vs);
                listStub.inflate();
                faqListView = (XListView) rootView.findViewById(R.id.scan_faq_list);
                listRoot = (RelativeLayout) rootView.findViewById(R.id.list_scan_list_root);
                loadMoreText = (TextView) rootView.findViewById(R.id.click_loadmore);
                loadMoreLayout = (LinearLayout) rootView.findViewById(R.id.click_ll);
                loadMoreText.setOnClickListener(clickListener);
                faqListView.setXListViewListener(this);
                // Tab show and hide only follow list gestures when a tab view was given.
                if (faqTab != null) {
                    faqListView.setOnTouchListener(this.touchListener);
                    faqListView.setOnScrollListener(this.scrollListener);
                }
                if (listType != 12) {
                    faqListView.setPullRefreshEnable(true);
                    faqListView.setPullLoadEnable(true);
                } else {
                    // History mode is a fixed list: no refresh or load-more, no dividers, no
                    // margins and no load-more text.
                    faqListView.setDivider(null);
                    faqListView.setPullLoadEnable(false);
                    faqListView.setPullRefreshEnable(false);
                    faqListView.setDividerHeight(0);

                    loadMoreText.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) faqListView.getLayoutParams();
                    params.setMargins(0, 0, 0, 0);
                    faqListView.setLayoutParams(params);
                }
            }
        }

        // The no-data block is the ask button's parent; it exists only if showNoData ran earlier,
        // and is hidden here.
        if (null != askButton) {
            ((View) askButton.getParent()).setVisibility(View.GONE);
        }
        listRoot.setVisibility(View.VISIBLE);
        updateAdapter();
    }

    // 加载首页和搜索、全部问答列表的Adapter并更新
    private void updateAdapter() {
        faqListView.stopRefresh();
        faqListView.stopLoadMore();

        // The adapter is created once around the faqList reference; later calls hand it the same
        // list again to refresh rows.
        if (null == faqAdapter) {
            faqAdapter = new FaqAnswerAdapter(context, faqList, listType);
            faqListView.setAdapter(faqAdapter);
            faqAdapter.setListener(this);
        } else {
            faqAdapter.setQuestions(faqList);
        }

        // A height of 0 means the root is not laid out yet, so the short-content check waits for a
        // global layout pass.
        if (listRoot.getHeight() == 0) {
            ViewTreeObserver observer = listRoot.getViewTreeObserver();
            observer
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (FaqListController.this.page == 2) {
                                FaqListController.this
                                        .checkLoadMoreVisibility(faqListView);
                            }
                        }
                    });
        } else if (page == 2) {
            checkLoadMoreVisibility(faqListView);
        }
        faqListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Adapter positions run one ahead of faqList, so position 3 reads
                        // faqList.get(2).
                        FaqItem faqItem = faqList
                                .get(position - 1);
                        faqAdapter.triggerExpand(
                                (FaqAnswerAdapter.ViewHolder) view.getTag(),
                                faqItem);
                    }
                });
    }

    /**
     * 列表内容不足一屏时显示更多布局框
     *
     * @param listView 问答列表控件
     */
    private void checkLoadMoreVisibility(ListView listView) {
        // Runs at most once, guarded by measured, and only after the adapter is set.
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null || this.measured) {
            return;
        }
        int totalHeight = 0;
        // Each row is built fresh and measured with an unspecified size, then the heights are
        // summed.
        for (int i = 0; i < adapter.getCount(); i++) {
            View mView = adapter.getView(i, null, listView);

            mView.measure(
                    View.MeasureSpec.makeMeasureSpec(0, 0),
                    View.MeasureSpec.makeMeasureSpec(0, 0));

            totalHeight += mView.getMeasuredHeight();
            Log.w("HEIGHT" + i, String.valueOf(totalHeight));
        }
        // Rows shorter than the visible root, e.g. three 120 px rows (360) in an 800 px root, show
        // the load-more layout and disable pull-to-load.
        if (totalHeight < listRoot.getHeight()) {
            loadMoreLayout.setVisibility(View.VISIBLE);
            faqListView.setPullLoadEnable(false);
        } else {
            faqListView.setPullLoadEnable(true);
        }
        this.measured = true;
    }

    /**
     * 加载更多数据
     */
    private void loadData() {
        // When offline, no request starts; the list's refresh and load state is reset and a
        // warning toast shown.
        if (NetworkUtils.isConnected(context)) {
            if (listType == 10) // 获取问答主页列表
            {
                // A null request means the first page: the loading indicator shows and the id
                // cursor is empty; later pages pass lastFaqId.
                if (null == listRequest) {
                    fragment.showLoading(R.string.data_loading);
                    // The page size goes to the request as text, "10" for the default.
                    listRequest = new FaqListRequest(
                            context, courseId, chapterId, sectionId, pageSize
                            + "", "", listCallback);
                } else {
                    listRequest = new FaqListRequest(
                            context, courseId, chapterId, sectionId, pageSize
                            + "", lastFaqId, listCallback);
                }

                listRequest.loadFaqs();

            } else if (listType == 12) // 全部问答记录
            {
                // 不做处理
                loading = false;

            } else if (listType == 11) // 搜索问答结果
            {
                // A null task means a fresh search starting at page 1; otherwise searchPage is
                // advanced before requesting. A new search and a refresh set it back to page 1.
                if (null == searchTask) {
                    fragment.showLoading(R.string.data_loading);
                    searchTask = new FaqSearchTask(
                            searchCallback, keyword, "1");
                    searchTask.request();
                } else {
                    searchPage++;
                    searchTask = new FaqSearchTask(searchCallback, keyword, searchPage
                            + "");
                    searchTask.request();
                }
            }
        } else {
            if (null != faqListView) {
                faqListView.stopRefresh();
                faqListView.resetState();
                faqListView.stopLoadMore();
                loading = false;
                ToastUtil.showIconToast(context, R.drawable.alert_icon_warn, R.string.please_online_fault);
            }

        }
    }

    /**
     * A null rootView falls to the else branch, like a non-empty list.
     */
    private void showNoData() {
        // An empty list shows the no-data view (its stub inflated at most once) in place of the
        // list; an empty next page only says there is no more.
        if (null != rootView && faqList.isEmpty()) {
            if (null == noDataStub) {
                rootView.setBackgroundColor(context.getResources().getColor(R.color.white));
                noDataStub = (ViewStub) rootView.findViewById(R.id.scan_faq_list_nodata);
                noDataStub.inflate();
                askButton = (Button) rootView.findViewById(R.id.no_faq_ask);
                noFaqImage = (ImageView) rootView.findViewById(R.id.nofaq);
                noFaqImage.setImageDrawable(context.getResources().getDrawable(
                        R.drawable.faqbbs_no_faq));
                askButton.setOnClickListener(clickListener);
                // Notifies the owner that the empty state is shown, using message code -1; a topic's
                // history sets no handler.
                if (handler != null) {
                    handler.sendEmptyMessage(-1);
                }
            }
            ((View) askButton.getParent()).setVisibility(View.VISIBLE);
            if (null != listRoot) {
                listRoot.setVisibility(View.GONE);
            }
        } else {
            // Reached when items are already listed, so the empty reply is a final page.
            com.obdera.lib.widget.ToastUtil.show(context, "已经没有更多");
            if (null != faqListView)
                faqListView.setPullLoadEnable(false);
        }
    }

    // 首页 > 提问
    public void onAskClicked() {
        // Only page 1 opens the new-question flow.
        if (page == 1) {
            askQuestion();
        } else if (page == 2) {
        }
    }

    private void askQuestion() {
        // 无辅导教材不能提问
        if (fragment.app.getStudyProfile() == null) {
            Toast.makeText(context, "请先选择辅导教材 再提问",
                    Toast.LENGTH_SHORT).show();

        } else {
            Bundle bundle = new Bundle();
            // What faqType "3" with askOrAgainAsk "0" marks a new question, while openAskAgain
            // sends "4" and "1".
            bundle.putString("faqType", "3");
            bundle.putString("askOrAgainAsk", "0");
            bundle.putBoolean("isCanChangeBook", true);
            ScanFaq fItem = new ScanFaq();
            fItem.setBookId(fragment.app.getStudyProfile().getBookId());
            bundle.putSerializable("scanFaq", fItem);
            // Stored so the host can replay it through openAsk after login returns.
            this.askAgainBundle = bundle;
            openAsk(bundle);
        }
    }


    /**
     * The host adds this view to its layout; the list and empty views inside it appear only after
     * data arrives.
     */
    public View getView() {
        return rootView;
    }


    // 设置课程、章、节并加载首页问答列表
    public void startLoad(String courseid, String chapterId, String sectionId, Handler handler) {
        this.courseId = courseid;
        this.chapterId = chapterId;
        this.sectionId = sectionId;
        this.handler = handler;
        listType = 10;
        loadData();
    }

    /**
     * Same as startLoad but stores the ids and handler without forcing mode 10 or loading.
     */
    public void setIds(String courseid, String chapterId, String sectionId, Handler handler) {
        this.courseId = courseid;
        this.chapterId = chapterId;
        this.sectionId = sectionId;
        this.handler = handler;
    }

    /**
     * Replaces the list with data the caller already fetched.
     */
    public void setFaqList(List<FaqItem> faqs) {
        faqList.clear();
        faqList.addAll(faqs);
        if (listType == 11) {
            // For search results, a task is primed at page 1 so the next load-more goes through
            // the non-null branch and asks for page 2.
            searchTask = new FaqSearchTask(searchCallback, keyword, "1");
            searchPage = 1;
            if (null != faqListView) {
                faqListView.setPullLoadEnable(true);
            }
        }
        // An empty list shows the no-data view; anything else goes through showList.
        if (faqList.size() == 0) {
            showNoData();
        } else {
            showList();
        }
    }

    private FaqSearchTask searchTask;

    // 问答下拉刷新事件
    @Override
    public void onRefresh() {
        // Only when online are the list and request state cleared, so loadData starts over from
        // the first page; offline, loadData resets the list's state and keeps the current items.
        if (NetworkUtils.isOnline(context)) {
            faqList.clear();
            listRequest = null;
            searchTask = null;
            searchPage = 1;
        }
        if (null != faqListView) {
            faqListView.setPullLoadEnable(true);
        }
        loadData();
    }

    // 问答上拉加载更多事件
    @Override
    public void onLoadMore() {
        // The loading flag is set before loadData, so an offline or history-type call that
        // completes synchronously can clear it again.
        if (!loading) {
            loading = true;
            loadData();
        }
    }

    /**
     * 追问
     */
    @Override
    public void onAskClick(FaqItem faqItem) {
        openAskAgain(faqItem);
    }

    private void openAskAgain(FaqItem faqItem) {
        Bundle bundle = new Bundle();
        ScanFaq askSafq = new ScanFaq();
        askSafq.setBoardId((faqItem.getBoardId()));
        askSafq.setTitle((faqItem.getTitle()));
        askSafq.setCategoryId((faqItem.getSubjectId()));
        askSafq.setFaqId((faqItem.getFaqId()));
        // The book id is taken from the item's chapter number.
        askSafq.setBookId(faqItem.getChapterNum());
        askSafq.setTopicId(faqItem.getTopicId());
        bundle.putSerializable("scanFaq", askSafq);
        bundle.putString("askOrAgainAsk", "1");
        bundle.putString("faqType", "4");
        // Kept (as an ask's is) so the caller can open it again after the login screen returns
        // (request code 500).
        this.askAgainBundle = bundle;
        openAsk(bundle);
    }

    private Bundle askAgainBundle;

    public Bundle getAskAgainBundle() {
        return askAgainBundle;
    }

    /**
     * Request codes tell the host which screen returned: 200 for the ask screen, 500 for login.
     */
    public void openAsk(Bundle bundle) {
        if (PageExtra.isLoggedIn()) {
            launchAskActivity(bundle);
        } else {
            Intent intent = new Intent(context, LoginAct.class);
            intent.putExtra("only_finish", true);
            intent.putExtra("zw", "zw");
            fragment.startActivityForResult(intent, 500);
        }
    }

    private void launchAskActivity(Bundle bundle) {
        Intent intent = new Intent(context, ScanFaqAskActivity.class);
        intent.putExtras(bundle);
        fragment.startActivityForResult(intent, 200);
    }


    // ===========================滚动需要的属性和方法=====================================
    TranslateAnimation showAnim, hideAnim;
    /**
     * Set on finger up or cancel so the next move starts a fresh distance from its own position.
     */
    boolean touchReset;

    /**
     * 触屏事件监听器
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        float startY = 0, endY = 0;
        int delta = 0, lastDelta = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    FaqListController.this.touchReset = false;
                    startY = event.getY();
                    endY = event.getY();
                    delta = 0;
                    lastDelta = 0;
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    FaqListController.this.touchReset = true;
                    delta = 0;
                    lastDelta = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Only moves made while scrolled past the first row can toggle the tab.
                    if (faqListView.getFirstVisiblePosition() > 0) {
                        float currentY = event.getY();
                        if (FaqListController.this.touchReset) {
                            startY = currentY;
                            FaqListController.this.touchReset = false;
                        }
                        // A move of more than 50 px from startY counts; dragging up (negative
                        // delta) hides the tab and dragging down shows it, and each counted step
                        // becomes the new startY.
                        if (Math.abs(currentY - startY) > 50) {
                            endY = currentY;
                            delta = (int) (endY - startY);
                            if (lastDelta != delta) {
                                if (delta < 0) {
                                    hideTab();
                                } else {
                                    showTab();
                                }
                            }
                            startY = endY;
                        }
                    }
                    break;
            }
            // Returning false lets the list still get the event for scrolling.
            return false;
        }
    };
    /**
     * 滚动监听器
     */
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        int lastFirstVisible = 0;

        int currentScrollState = 0;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            currentScrollState = scrollState;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // The tab always shows at the top of the list; lower down only a fling toggles it,
            // scrolling down hiding it and up showing it.
            if (firstVisibleItem == 0)
                showTab();
            if (firstVisibleItem > 0) {
                if (firstVisibleItem > lastFirstVisible && currentScrollState == SCROLL_STATE_FLING) {
                    hideTab();
                }
                if (firstVisibleItem < lastFirstVisible && currentScrollState == SCROLL_STATE_FLING) {
                    showTab();
                }
            }
            lastFirstVisible = firstVisibleItem;

        }
    };

    /**
     * 从屏幕外滑入显示
     */
    private void showTab() {
        // A running hide is cancelled so the two animations don't fight.
        if (hideAnim != null && hideAnim.hasStarted() && !hideAnim.hasEnded()) {
            hideAnim.cancel();
        }
        // A new show starts only when none is running and the tab is not already visible.
        if ((showAnim == null || !showAnim.hasStarted() || showAnim.hasEnded())
                && faqTab.getVisibility() != View.VISIBLE) {
            // Slides from one full tab height above its place down to its place in 200 ms, then
            // makes it visible.
            showAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                    0.0f,
                    Animation.RELATIVE_TO_SELF,
                    0.0f,
                    Animation.RELATIVE_TO_SELF,
                    -1.0f,
                    Animation.RELATIVE_TO_SELF,
                    0.0f);
            showAnim.setDuration(200);
            showAnim.setAnimationListener(new Animation.AnimationListener() {

                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    faqTab.setVisibility(View.VISIBLE);
                }
            });
            faqTab.startAnimation(showAnim);
        }
    }

    /**
     * 滚到屏幕外
     */
    private void hideTab() {
        // A running show is cancelled first, matching showTab.
        if (showAnim != null && showAnim.hasStarted() && !showAnim.hasEnded()) {
            showAnim.cancel();
        }
        if ((hideAnim == null || !hideAnim.hasStarted() || hideAnim.hasEnded())
                && faqTab.getVisibility() != View.GONE) {
            // Slides the tab up by its own height in 200 ms, then sets it to GONE so it takes no
            // space.
            hideAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                    0.0f,
                    Animation.RELATIVE_TO_SELF,
                    0.0f,
                    Animation.RELATIVE_TO_SELF,
                    0.0f,
                    Animation.RELATIVE_TO_SELF,
                    -1.0f);
            hideAnim.setDuration(200);
            hideAnim.setAnimationListener(new Animation.AnimationListener() {

                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    faqTab.setVisibility(View.GONE);
                }
            });
            faqTab.startAnimation(hideAnim);
        }
    }

}
