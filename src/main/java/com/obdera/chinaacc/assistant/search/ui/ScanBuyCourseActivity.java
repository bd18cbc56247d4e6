/*
 * Shows a course purchase web page. initData takes the "url" and "title" extras from the launching
 * intent, initViews binds the WebView with JavaScript enabled and fills the header, and loadData
 * hands the URL to the WebView. The hardware back key steps back through the WebView's history
 * first and only leaves the screen when no earlier page is left, while the header's left button
 * closes it at once.
 */
package com.obdera.chinaacc.assistant.search.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.app.ui.base.AppBaseActivity;
import com.obdera.chinaacc.assistant.app.util.ViewUtils;

public class ScanBuyCourseActivity extends AppBaseActivity {

    private RelativeLayout headLayout;
    private TextView titleView;
    private ImageView leftButton;
    private WebView webView;
    private String url;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_scan_buy_course);
    }

    @Override
    protected void initData() {
        // 获取课程页面地址和标题
        Intent i = getIntent();
        url = i.getStringExtra("url");
        title = i.getStringExtra("title");
    }

    @Override
    protected void initViews() {

        webView = (WebView) findViewById(R.id.buy_course_webView);
        webView.getSettings().setJavaScriptEnabled(true);

        titleView = (TextView) findViewById(R.id.tv_head_title);
        leftButton = (ImageView) findViewById(R.id.iv_head_left);
        ViewUtils.expandTouchArea(leftButton, 10, 10, 10, 10);
        headLayout = (RelativeLayout) findViewById(R.id.head_layout);

        setupHeader();
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void loadData() {
        // Needs initData to have stored url and initViews to have bound webView first; an absent
        // "url" extra leaves url null.
        webView.loadUrl(url);
    }

    @Override
    protected void release() {

    }

    private void setupHeader() {

        titleView.setText(title);

        // The activity itself is the listener, so taps reach onClick below, which finishes on the
        // left button id.
        leftButton.setOnClickListener(this);
        leftButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.iv_head_left:
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returning true consumes the key, so the screen stays open while history exists; with no
        // history the key falls through to the default activity handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack(); // goBack()表示返回WebView的上一页面
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
