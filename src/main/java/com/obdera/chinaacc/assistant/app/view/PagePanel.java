/*
 * Full-screen popup keypad for typing a textbook page number and opening that page's result. Each
 * digit is accepted only if the resulting number lies between 1 and the current study profile's
 * page count, and the clear key removes the last digit. On done, the page number goes out through
 * PageExtra's token, and a ScanResultRequest starts for the profile's book while the host's
 * loading indicator shows. The callback hides the indicator, opens ScanResultActivity, clears the
 * input and dismisses the panel. The context must be an Activity whose application is
 * ModelApplication, and either MainAct or an AppBaseActivity for the loading calls.
 */
package com.obdera.chinaacc.assistant.app.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.app.entity.PageExtra;
import com.obdera.chinaacc.assistant.app.ui.MainAct;
import com.obdera.chinaacc.assistant.app.ui.base.AppBaseActivity;
import com.obdera.chinaacc.assistant.app.ui.ModelApplication;
import com.obdera.chinaacc.assistant.app.util.ToastUtil;
import com.obdera.chinaacc.assistant.search.bean.ScanResult;
import com.obdera.chinaacc.assistant.search.callback.ResultCallback;
import com.obdera.chinaacc.assistant.search.point.ScanResultRequest;
import com.obdera.chinaacc.assistant.search.ui.ScanResultActivity;
import com.obdera.lib.util.NetworkUtils;
import com.obdera.lib.util.StringUtils;

public class PagePanel extends PopupWindow implements View.OnClickListener {

    private Context context;
    private View panelView;
    /**
     * Backdrop area of the panel; tapping it dismisses the popup without searching.
     */
    private View pageBackground;
    private TextView pageIndexText;
    private ImageView doneButton;
    private LinearLayout clearPageButton;

    private TextView pageZeroText;
    private TextView pageOneText;
    private TextView pageTwoText;
    private TextView pageThreeText;
    private TextView pageFourText;
    private TextView pageFiveText;
    private TextView pageSixText;
    private TextView pageSevenText;
    private TextView pageEightText;
    private TextView pageNineText;

    /**
     * 使用页码进行搜索
     */
    private ScanResultRequest pageSearchTask;
    /**
     * 扫描到的内容
     */
    private ScanResult scanResult;
    /**
     * 页扫描后返回的结果
     */
    private ResultCallback searchListener = new ResultCallback() {
        @Override
        public void onResult(Message msg) {
            // Same handling as the gallery page's scan callback. Codes -1 and -2 open the result
            // screen with hasData false and the previously stored scanResult, and code 0 stores
            // the new result and opens it with hasData true.
            if (context instanceof MainAct) ((MainAct) context).hideLoading(); else ((AppBaseActivity) context).dismissLoadingDialog();
            switch (msg.what) {
                case -2:
                    openScanResult(false);
                    break;
                case -1:
                    openScanResult(false);
                    break;
                case 0:
                    scanResult = (ScanResult) msg.obj;
                    openScanResult(true);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Source of the study profile, which supplies the page-count limit and the book id for
     * requests.
     */
    private ModelApplication app;

    public PagePanel(Context context) {
        super(context);
        this.context = context;
        // Casting the context to Activity to get its application means a non-Activity context
        // fails here.
        app = (ModelApplication) ((Activity) context).getApplication();
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        panelView = inflater.inflate(R.layout.view_page_panel, null);
        this.setContentView(panelView);
        // Both dimensions match the parent, so the backdrop covers the screen and taps outside the
        // keypad reach pageBackground.
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setAnimationStyle(R.style.AnimBottom);
        bindViews();
        setListeners();
    }

    private void bindViews() {
        doneButton = (ImageView) panelView.findViewById(R.id.doneBtn);
        clearPageButton = (LinearLayout) panelView.findViewById(R.id.page_clear_txt);
        pageBackground = panelView.findViewById(R.id.home_page_bg_lay);

        pageZeroText = (TextView) panelView.findViewById(R.id.page_zero_txt);
        pageOneText = (TextView) panelView.findViewById(R.id.page_one_txt);
        pageTwoText = (TextView) panelView.findViewById(R.id.page_two_txt);
        pageThreeText = (TextView) panelView.findViewById(R.id.page_three_txt);
        pageFourText = (TextView) panelView.findViewById(R.id.page_four_txt);
        pageFiveText = (TextView) panelView.findViewById(R.id.page_five_txt);
        pageSixText = (TextView) panelView.findViewById(R.id.page_six_txt);
        pageSevenText = (TextView) panelView.findViewById(R.id.page_seven_txt);
        pageEightText = (TextView) panelView.findViewById(R.id.page_eight_txt);
        pageNineText = (TextView) panelView.findViewById(R.id.page_nine_txt);

        pageIndexText = (TextView) panelView.findViewById(R.id.page_index_txt);
    }

    private void setListeners() {
        doneButton.setOnClickListener(this);
        clearPageButton.setOnClickListener(this);
        pageBackground.setOnClickListener(this);
        pageZeroText.setOnClickListener(this);
        pageOneText.setOnClickListener(this);
        pageTwoText.setOnClickListener(this);
        pageThreeText.setOnClickListener(this);
        pageFourText.setOnClickListener(this);
        pageFiveText.setOnClickListener(this);
        pageSixText.setOnClickListener(this);
        pageSevenText.setOnClickListener(this);
        pageEightText.setOnClickListener(this);
        pageNineText.setOnClickListener(this);
    }

    private void appendDigit(int digit) {
        // Tries the current text with the digit appended. For example, "12" plus 5 gives "125",
        // and with a page count of 120 that shows an out-of-range toast and leaves "12". Zero as
        // the first digit parses to 0, which is below 1 and rejected. Text that no longer fits an
        // int fails to parse and is dropped without a message. If the page count cannot be read or
        // parsed, the exception is caught and the digit is accepted.
        String text = pageIndexText.getText().toString() + String.valueOf(digit);
        int pageIndex;
        try {
            pageIndex = Integer.valueOf(text);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            if (pageIndex < 1 || pageIndex > Integer.valueOf(app.getStudyProfile().getPageCount())) {
                Toast.makeText(context, "页数超出范围，当前辅导书总页码数为"
                        + app.getStudyProfile().getPageCount(), Toast.LENGTH_SHORT)
                        .show();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        pageIndexText.setText(text);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_page_bg_lay:
                dismiss();
                break;
            case R.id.doneBtn:
                submitPageSearch();
                break;
            case R.id.page_one_txt:
                appendDigit(1);
                break;
            case R.id.page_two_txt:
                appendDigit(2);
                break;
            case R.id.page_three_txt:
                appendDigit(3);
                break;
            case R.id.page_four_txt:
                appendDigit(4);
                break;
            case R.id.page_five_txt:
                appendDigit(5);
                break;
            case R.id.page_six_txt:
                appendDigit(6);
                break;
            case R.id.page_seven_txt:
                appendDigit(7);
                break;
            case R.id.page_eight_txt:
                appendDigit(8);
                break;
            case R.id.page_nine_txt:
                appendDigit(9);
                break;
            case R.id.page_zero_txt:
                appendDigit(0);
                break;
            case R.id.page_clear_txt:
                //清除一位数字
                String pageStr = pageIndexText.getText().toString();
                if (!StringUtils.isEmpty(pageStr)) {
                    pageStr = pageStr.substring(0, pageStr.length() - 1);
                    pageIndexText.setText(pageStr);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 提交搜索的页码
     */
    private void submitPageSearch() {
        // Whitespace-only or empty input shows an "enter a textbook page number" toast and sends
        // nothing; the network check comes only after that.
        if (StringUtils.isEmpty(pageIndexText.getText().toString().trim())) {
            Toast.makeText(context, "请输入教材页码", Toast.LENGTH_SHORT).show();
        } else if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtil.showIconToast(context, R.drawable.alert_icon_warn, R.string.please_online_fault);
        } else {
            if (pageSearchTask == null) {
                pageSearchTask = new ScanResultRequest(searchListener);
            }
            // The typed page number goes out as the shared PageExtra token before the indicator is
            // shown and the request starts.
            PageExtra.setToken(pageIndexText.getText().toString());
            if (context instanceof MainAct) ((MainAct) context).showLoading(R.string.data_loading); else ((AppBaseActivity) context).showLoadingDialog(R.string.data_loading);
            // The book id is read from the study profile on each submit, not stored in the panel.
            pageSearchTask.setBookId(app.getStudyProfile().getBookId());
            pageSearchTask.requestScanResult();
        }
    }

    /**
     * 转向扫描结果界面
     */
    private void openScanResult(boolean hasData) {
        Intent intent = new Intent(context, ScanResultActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("hasData", hasData);
        bundle.putSerializable("scanResult", scanResult);
        intent.putExtras(bundle);
        context.startActivity(intent);
        // Clears the typed number and dismisses after launching the result screen, so the next
        // time the panel opens it starts empty.
        pageIndexText.setText("");
        dismiss();
    }
}
