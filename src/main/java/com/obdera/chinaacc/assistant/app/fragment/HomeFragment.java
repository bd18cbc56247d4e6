package com.obdera.chinaacc.assistant.app.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.app.dao.LocalDataDao;
import com.obdera.chinaacc.assistant.app.entity.PageExtra;
import com.obdera.chinaacc.assistant.app.entity.User;
import com.obdera.chinaacc.assistant.app.ui.LoginAct;
import com.obdera.chinaacc.assistant.app.ui.ModelApplication;
import com.obdera.chinaacc.assistant.app.view.BookGallery;
import com.obdera.chinaacc.assistant.faq.prefs.FaqPrefs;
import com.obdera.chinaacc.assistant.faq.ui.FaqListAct;

/**
 * As with the other fragment, the Context constructor receives null from getActivity() during
 * construction and is skipped when the system recreates the fragment.
 */
@SuppressLint("ValidFragment")
public class HomeFragment extends Fragment implements View.OnClickListener {

    // 上下文
    private Context context;
    // 视图
    public View rootView;
    private View homeView;
    private ViewGroup contentContainer;
    private TextView faqImage;
    private TextView unreadCountView;
    // 课程内容
    private BookGallery homeContentView = null;
    // Home
    private LocalDataDao homeHelper;
    private User user = null;
    private String fragmentTag = "HomePageFragment";
    private boolean loggedIn = false;
    
    @SuppressLint("ValidFragment")
    public HomeFragment(Context context) {
        this.context = context;
        if (null == context) {
            this.context = getActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews creates BookGallery, and onViewCreated and onResume call loadBooks on it, so
        // views must be initialised first.
        homeView = inflater.inflate(R.layout.activity_home, container, false);
        // 初始化
        initViews();
        // 绑定监听
        bindListeners();
        // 首页数据
        initHomeHelper();
        // 返回视图
        return homeView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        homeContentView.loadBooks();
    }

    /**
     * 首页的数据加载
     */
    protected void initHomeHelper() {
        if (homeHelper == null) {
            homeHelper = new LocalDataDao();
        }
    }
    
    @Override
    public void onResume() {
        // The user field is cached here on every resume, because the login state can change while
        // another screen is showing.
        if (PageExtra.isLoggedIn()) {
            user = homeHelper.getUser(PageExtra.getUid());
            loggedIn = true;
        } else {
            loggedIn = false;
            user = null;
        }
        
        // Books are loaded both in onViewCreated and again in each onResume, so the first display
        // loads them twice.
        homeContentView.loadBooks();
        // ModelApplication.initialized is a one-shot flag: the first fragment to see it refreshes
        // the current item and then clears it.
        if (ModelApplication.initialized) {
            homeContentView.refreshCurrentItem();
            ModelApplication.initialized = false;
        }
        // 刷新未读消息
        refreshUnreadCount();

        super.onResume();
    }
    
    private void initViews() {
        rootView = homeView.findViewById(R.id.rootView);
        unreadCountView = (TextView) homeView.findViewById(R.id.faq_unread_isanswer_count);
        faqImage = (TextView) homeView.findViewById(R.id.faq_img);
        // 首页标签只显示教材与我的问答；用户栏、答疑社区与学霸是旧首页 HomeActivity 的
        ((View) homeView.findViewById(R.id.user_photo).getParent()).setVisibility(View.GONE);
        homeView.findViewById(R.id.faq_bbs).setVisibility(View.GONE);
        ((View) homeView.findViewById(R.id.xueba_img).getParent()).setVisibility(View.GONE);
        contentContainer = (ViewGroup) homeView.findViewById(R.id.content_home_lay);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // 首页课程
        if (homeContentView == null) {
            homeContentView = new BookGallery(getActivity());
            contentContainer.addView(homeContentView.getRootView(), layoutParams);
        }
    }


    // 刷新未读消息
    public void refreshUnreadCount() {
        String countStr = FaqPrefs.get(context.getApplicationContext(), "faq_all_answer_count");
        // The stored count must be a numeric string. A null or non-numeric value makes parseInt
        // throw.
        int count = Integer.parseInt(countStr);
        if(count > 0){
            // Counts above 99 are shown as "99+". For example, 150 displays as "99+" and 42
            // displays as "42".
            if(count > 99){
                unreadCountView.setText(String.valueOf("99+"));
            }else{
                unreadCountView.setText(String.valueOf(count));
            }
            unreadCountView.setVisibility(View.VISIBLE);
        }else{
            unreadCountView.setVisibility(View.GONE);
        }
    }
    
    private void bindListeners() {
        faqImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 我要提问
        case R.id.faq_img:
            if (PageExtra.isLoggedIn()) {
                // 去除掉token
                PageExtra.setToken("");
                startActivity(new Intent(getActivity(), FaqListAct.class));
                getActivity().overridePendingTransition(R.anim.push_bottom_in, R.anim.activity_anim);
            } else {
                // 没有登录
                Intent intent = new Intent(getActivity(), LoginAct.class);
                // The target class is passed to the login screen so it can continue to the FAQ
                // list after login.
                intent.putExtra("classStr", FaqListAct.class);
                startActivity(intent);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
