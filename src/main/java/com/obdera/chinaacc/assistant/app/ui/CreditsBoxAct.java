/*
 * Loads a task list from a local data loader into a list with both pull gestures off, and offers a
 * header button that opens a web page for exchanging gold. loadCredits uses loader and listView,
 * so it depends on initData and initView having run before initBusiness calls it. The exchange
 * address is read from configuration once, when the instance is built, and passed to WebActivity
 * with a fixed title.
 */
package com.obdera.chinaacc.assistant.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.app.adapter.CreditsTaskAdapter;
import com.obdera.chinaacc.assistant.app.dao.LocalDataDao;
import com.obdera.chinaacc.assistant.app.entity.Credits;
import com.obdera.chinaacc.assistant.app.ui.base.AppBaseActivity;
import com.obdera.chinaacc.assistant.app.util.AppConfig;
import com.obdera.chinaacc.assistant.app.util.ToastUtil;
import com.obdera.chinaacc.assistant.app.util.ViewUtils;
import com.obdera.chinaacc.assistant.jpush.WebActivity;
import com.obdera.chinaacc.assistant.widget.xlist.XListView;
import com.obdera.lib.util.NetworkUtils;

import java.util.List;

/**
 * 金币宝箱(任务列表)
 * 
 */
public class CreditsBoxAct extends AppBaseActivity {

    private LocalDataDao loader;

    private TextView titleView;

    private ImageView backButton;

    private TextView rightButton;

    private CreditsTaskAdapter adapter;

    private List<Credits> credits;

    private XListView listView;

    /**
     * Read once at construction and passed unchanged as the Url extra of the exchange page.
     */
    private String creditsUrl = AppConfig.getCreditsBoxShare();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        setContentView(R.layout.act_credits_box);
    }

    @Override
    protected void initData() {
        loader = new LocalDataDao();
    }

    @Override
    protected void initView() {
        super.initView();

        backButton = (ImageView) findViewById(R.id.iv_head_left);
        backButton.setOnClickListener(this);
        backButton.setVisibility(View.VISIBLE);
        ViewUtils.expandTouchArea(backButton, 10, 10, 10, 10);
        titleView = (TextView) findViewById(R.id.tv_head_title);
        titleView.setText("金币宝箱");
        rightButton = (TextView) findViewById(R.id.tv_head_right);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText("金币兑换");
        rightButton.setTextColor(getResources().getColor(
                R.color.text_blue_press_color));
        rightButton.setOnClickListener(this);

        listView = (XListView) findViewById(R.id.task_list);
        // With both pull gestures disabled, the list is filled once and the user cannot reload it.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);

        // Replaces the listener set a few lines above, so a back tap only finishes the activity
        // and never reaches onClick.
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 返回
                finish();
            }
        });

    }

    @Override
    protected void initListener() {
        super.initListener();
    }

    @Override
    protected void initBusiness() {
        super.initBusiness();
        loadCredits();
    }

    @Override
    protected void releaseData() {
        super.releaseData();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 加载本地任务列表，绑定到adapter
     */
    public void loadCredits() {
        // Even though the tasks come from local data, loading depends on network availability.
        // When offline, only a warning toast appears, and credits and the adapter stay unset, so
        // the list stays empty.
        boolean network = NetworkUtils.isNetworkAvailable(context);
        // 网络可用
        if (network) {
            credits = loader.getAllGoldTasks();
            bindAdapter();
        } else {
            ToastUtil.showIconToast(context, R.drawable.alert_icon_warn,
                    "网络异常，请检查您的网络连接");
        }

    }

    /**
     * 绑定adapter
     */
    public void bindAdapter() {
        // The adapter is built only on the first bind, with whatever list credits holds at that
        // moment. Later calls leave the adapter and the shown list untouched, even if credits has
        // been replaced.
        if (adapter == null) {
            adapter = new CreditsTaskAdapter(context, credits);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first for every view. After that, only the right header text is
        // handled here.
        super.onClick(v);
        switch (v.getId()) {
        case R.id.tv_head_right:
            // 打开网页，金币兑换
            openExchange();
            break;
        }
    }

    /**
     * 打开金币兑换
     */
    private void openExchange() {
        Intent intent = new Intent(context, WebActivity.class);
        // The extras go under the keys Url and Title, so the receiving activity must read those
        // exact names.
        intent.putExtra("Url", creditsUrl);
        intent.putExtra("Title", "金币兑换");
        context.startActivity(intent);
    }
}
