/*
 * Shows the question-and-answer community list inside a fragment and keeps its filter, search and
 * guide state. onCreateView inflates the layout and then calls readPageExtra before initViews,
 * because initViews passes fromWhere to the FaqListController constructor. onViewCreated then
 * calls reloadData, which needs titleView and faqBbsView from initViews and the messageHandler
 * field. Search and filter taps start activities for a result, and onActivityResult swaps the
 * controller to search results, refreshes it or reopens asking. showGuideOverlay lays a grey
 * highlight over MainAct's root view, and onPause stops AudioPlayer.
 */
package com.obdera.chinaacc.assistant.app.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.app.entity.PageExtra;
import com.obdera.chinaacc.assistant.app.settings.UserPrefs;
import com.obdera.chinaacc.assistant.app.ui.MainAct;
import com.obdera.chinaacc.assistant.app.ui.ModelApplication;
import com.obdera.chinaacc.assistant.app.util.ScreenUtils;
import com.obdera.chinaacc.assistant.app.util.ToastUtil;
import com.obdera.chinaacc.assistant.faqbbs.media.AudioPlayer;
import com.obdera.chinaacc.assistant.faqbbs.model.FaqItem;
import com.obdera.chinaacc.assistant.faqbbs.net.FaqListRequest;
import com.obdera.chinaacc.assistant.faqbbs.ui.FaqListController;
import com.obdera.chinaacc.assistant.faqbbs.ui.FiltrationAct;
import com.obdera.chinaacc.assistant.search.ui.SearchPointActivity;
import com.obdera.chinaacc.assistant.widget.GrayRelativeLayout;
import com.obdera.lib.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class FaqBbsFragment extends Fragment implements View.OnClickListener {

    // 上下文
    private Context context;
    // 视图
    public View rootView;
    private View contentView;
    private TextView titleView;
    private RelativeLayout searchLayout;
    private RelativeLayout filtrationLayout;
    private TextView filtrationText;
    private LinearLayout contentLayout;
    private LinearLayout searchFiltrationLayout;
    // 问答社区
    private ModelApplication application;
    /**
     * Created only once per fragment instance, so a later onCreateView reuses the same controller
     * and its loaded list instead of building a new one.
     */
    private FaqListController faqBbsView;
    // 问答数据
    String faqSubjectId = null;
    String faqCourseId = null;
    String faqChapterId = null;
    private ArrayList<FaqItem> searchResults;
    private String bbsListJson;
    /**
     * Read from the launching intent; a missing extra gives 10, so the saved-filter path is the
     * default.
     */
    private int fromWhere;
    // 指引界面 用到的指引
    private GrayRelativeLayout guideOverlay;
    
    public FaqBbsFragment() {
    }

    @SuppressLint("ValidFragment")
    public FaqBbsFragment(Context context) {
        this.context = context;
        if (null == context) {
            this.context = getActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null == context) {
            context = getActivity();
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.act_faq_bbs, container, false);
        // 获取跳转到本页面的一些属性
        readPageExtra();
        // 初始化
        initViews();
        bindListeners();
        // 返回View
        return contentView;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        application = (ModelApplication) getActivity().getApplication();

        reloadData();
    }

    /**
     * When online, the controller takes the saved filter ids. When offline, it falls back to
     * the cached list JSON for the current major. In both cases onRefresh is then called.
     */
    public void reloadData() {
        // 问答主界面标题
        titleView.setText("问答社区");

        // 加载问答社区数据
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            // the ids only: the refresh below loads the first page
            faqBbsView.setListType(10);
            faqBbsView.setIds(faqSubjectId, faqCourseId, faqChapterId, messageHandler);
        } else {
            // The cached list is stored per uid, so another user's cache is never read here.
            bbsListJson = UserPrefs.getInstance().getFiltrationContent(PageExtra.getUid());
            // Only an exactly empty string shows the toast, and onRefresh still runs after either
            // branch.
            if ("".equals(bbsListJson)) {
                ToastUtil.showIconToast(context, R.drawable.alert_icon_warn, R.string.please_online_fault);
            } else {
                faqBbsView.setListType(10);
                // Turns the cached JSON into items so the offline list can be shown without a
                // request.
                List<FaqItem> faqItems = new FaqListRequest().parseFaqs(bbsListJson);
                faqBbsView.setIds(faqSubjectId, faqCourseId, faqChapterId, messageHandler);
                faqBbsView.setFaqList(faqItems);
            }
        }
        //加载最新问答列表
        faqBbsView.onRefresh();
    }
    
    /**
     * 获得跳转到本页面的属性
     */
    public void readPageExtra() {
        // Reads the activity's intent, not fragment arguments, so this must run after the fragment
        // is attached.
        fromWhere = getActivity().getIntent().getIntExtra("fromWhere", 10);
        
        if (fromWhere == 10) {
            // All three ids are read for the same uid, so they match the filter that user last
            // saved.
            faqSubjectId = UserPrefs.getInstance().getFiltrationMajor(PageExtra.getUid());
            faqCourseId = UserPrefs.getInstance().getFiltrationCourse(PageExtra.getUid());
            faqChapterId = UserPrefs.getInstance().getFiltrationChapter(PageExtra.getUid());
            
            // 本地缓存
            if (NetworkUtils.isNetworkAvailable(context)) {
                UserPrefs.getInstance().setFiltrationMajor(PageExtra.getUid(), faqSubjectId);
                UserPrefs.getInstance().setFiltrationCourse(PageExtra.getUid(), faqCourseId);
                UserPrefs.getInstance().setFiltrationChapter(PageExtra.getUid(), faqChapterId);
            }
        }
    }
    
    /**
     * 初始化视图
     */
    protected void initViews() {
        titleView = (TextView) contentView.findViewById(R.id.tv_head_title);
        searchLayout = (RelativeLayout) contentView.findViewById(R.id.ll_search);
        filtrationLayout = (RelativeLayout) contentView.findViewById(R.id.ll_filtration);
        contentLayout = (LinearLayout) contentView.findViewById(R.id.faq_bbs_content);
        // Both dimensions are MATCH_PARENT so the controller's view fills the whole content area.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        //搜素筛选布局
        searchFiltrationLayout = (LinearLayout) contentView.findViewById(R.id.ll_search_filtration);
        // 问答社区
        if (faqBbsView == null) {
            // Gets the search-and-filter bar so the controller can work with it alongside its
            // list.
            faqBbsView = new FaqListController(getActivity(), fromWhere, searchFiltrationLayout);
        }
        View faqView = faqBbsView.getView();
        // A reused controller still has its view inside the old layout, and adding a view that has
        // a parent throws, so it is detached first.
        if (faqView.getParent() != null) {
            ((ViewGroup) faqView.getParent()).removeView(faqView);
        }
        contentLayout.addView(faqView, layoutParams);

        Drawable hintDrawable = getResources().getDrawable(R.drawable.btn_help_ask);
        hintDrawable.setBounds(0, 0, hintDrawable.getIntrinsicWidth(), hintDrawable.getIntrinsicHeight());

        // Kept public so code holding the fragment can reach its root view.
        rootView = contentView.findViewById(R.id.root_view);
        filtrationText = (TextView) contentView.findViewById(R.id.tv_filtration);
    }
    
    /**
     * 绑定监听
     */
    protected void bindListeners() {
        searchLayout.setOnClickListener(this);
        filtrationLayout.setOnClickListener(this);
    }
    
    /**
     * Request code 0 is matched in onActivityResult; the filter (100) comes back through MainAct,
     * which the chosen chapter opens with the filter and which reloads this list.
     */
    @Override
    public void onClick(View v) {
        // Each request code started here is matched in onActivityResult: 0 for search and 100 for
        // the filter.
        switch (v.getId()) {
        // 查询
        case R.id.ll_search:
            Intent searchIntent = new Intent(getActivity(), SearchPointActivity.class);
            searchIntent.putExtra("type", "1");
            startActivityForResult(searchIntent, 0);
            break;
        // 过滤筛选
        case R.id.ll_filtration:
            // The filter is only opened online; offline it shows the same warning toast that
            // reloadData uses.
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                Intent intent = new Intent(getActivity(), FiltrationAct.class);
                intent.putExtra("location", "2");
                startActivityForResult(intent, 100);
            } else {
                ToastUtil.showIconToast(context, R.drawable.alert_icon_warn, R.string.please_online_fault);
            }
            break;
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Dispatches on the request code; only case 500 also checks resultCode.
        switch (requestCode) {
        // 查询页面返回
        case 0:
            // Any returned intent is taken as a search result, whatever resultCode the search
            // screen set.
            if (data != null) {
                // 查询结果
                searchResults = (ArrayList<FaqItem>) data.getSerializableExtra("searchResult");
                String keyword = data.getStringExtra("searchContent");
                // 查询关键词, set before the list so that its next page is the search's second
                faqBbsView.setListType(11);
                faqBbsView.setKeyword(keyword);
                // 查询结果
                faqBbsView.setFaqList(searchResults);
            }
            break;
        // Request code 200 only reloads the newest list with the filter already set.
        case 200:
            // 加载最新问答列表
            faqBbsView.onRefresh();
            break;
        case 500:
            // Asking again needs both request and result code 500; the bundle comes from the
            // controller itself.
            if (resultCode == 500) {
                faqBbsView.openAsk(faqBbsView.getAskAgainBundle());
            }
            break;
        }
    }
    
    /**
     * Created with the fragment on the thread that builds it and handed to the controller through
     * setIds; only what -1 is handled, resetting the title.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case -1:// 获取标题
                titleView.setText("问答社区");
                break;
            }
        }
    };
    
    /**
     * 显示指引界面
     */
    public void showGuideOverlay() {
        // Built only while no overlay is showing; clicking the overlay sets the field back to null
        // so a later call can show it again.
        if (guideOverlay == null) {
            Rect frame = new Rect();
            ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            // The top of the visible frame gives the status bar height, which is subtracted
            // because the overlay is drawn below the status bar.
            int statusBarHeight = frame.top;
            
            // 以Text为圆心画圆
            int[] location = new int[2];
            filtrationText.getLocationOnScreen(location);
            int tx = location[0] + filtrationText.getWidth() / 2;
            // Centre of the filter text in overlay coordinates; for a text at screen x 560, y 100,
            // 80 wide and 40 high with a 50 px status bar, tx = 600 and ty = 70.
            int ty = location[1] + filtrationText.getHeight() / 2 - statusBarHeight;
            // Radius is half the text width plus 5 dp; with width 80 and 5 dp equal to 10 px, r =
            // 50.
            int r = filtrationText.getWidth() / 2 + ScreenUtils.dpToPx(context, 5.0F);
            
            guideOverlay = new GrayRelativeLayout(context);
            guideOverlay.setHighlight(tx, ty, r);
            guideOverlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ViewGroup) ((MainAct) context).rootView.getParent()).removeView(guideOverlay);
                    guideOverlay = null;

                    //记录该界面已被点击
                    UserPrefs.getInstance().setHomeFirstStart(false);
                }
            });
            // 指引图
            RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            rp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            rp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            DisplayMetrics outMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
            // Places the guide image 10 dp below the bottom of the circle; with ty 70, r 50 and 10
            // dp equal to 20 px the margin is 140.
            rp.topMargin = ty + r + ScreenUtils.dpToPx(context, 10.0F);
            // Distance from the circle's right edge to the screen's right edge; with width 720, tx
            // 600 and r 50 this is 70.
            rp.rightMargin = outMetrics.widthPixels - tx - r;
            
            ImageView imImageView = new ImageView(context);
            imImageView.setBackgroundResource(R.drawable.ic_guide_bbs);
            guideOverlay.addView(imImageView, rp);

            // The overlay fills the whole parent so it catches every tap until dismissed.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            ((ViewGroup) ((MainAct) context).rootView.getParent()).addView(guideOverlay, layoutParams);
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onPause() {
        // Any playing audio is stopped when the fragment leaves the screen so it does not keep
        // playing behind other pages.
        super.onPause();
        // 停止声音播放
        AudioPlayer.stop();
    }
}
