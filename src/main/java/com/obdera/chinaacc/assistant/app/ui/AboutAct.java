/*
 * Shows the about screen. After the base activity builds the layout and finds the views, onCreate
 * sets the header title, reveals the back button and writes the installed version name into the
 * app name view. Tapping back finishes the activity.
 */
package com.obdera.chinaacc.assistant.app.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.app.ui.base.AppBaseActivity;
import com.obdera.chinaacc.assistant.app.util.ViewUtils;

public class AboutAct extends AppBaseActivity implements View.OnClickListener {

    private TextView titleView;

    private ImageView backButton;

    private TextView appNameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate, which must already have called initLayout and initView,
        // because showVersion uses the views they assign.
        showVersion();
    }

    /**
     * 设置标题并显示app版本
     */
    private void showVersion() {
        titleView.setText("关于");
        backButton.setVisibility(View.VISIBLE);
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            // The version_info string is used as a format pattern whose placeholder takes the
            // version name. If the package lookup fails, the error is only logged and the text
            // stays as laid out.
            appNameView.setText(String.format(getResources().getString(R.string.version_info),
                    pi.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_about);
    }

    @Override
    protected void initView() {
        titleView = (TextView) findViewById(R.id.tv_head_title);
        backButton = (ImageView) findViewById(R.id.iv_head_left);
        ViewUtils.expandTouchArea(backButton, 10, 10, 10, 10);
        appNameView = (TextView) findViewById(R.id.app_name);
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 返回
        case R.id.iv_head_left:
            finish();
            break;
        }
    }

}
