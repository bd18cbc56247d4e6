/*
 * Shows paper content in a WebView by loading a blank HTML template and then pushing escaped
 * content into it through JavaScript calls such as setContent, setDIV and setBackgroundColor. A
 * PaperLoader fetches the content, and its path callback escapes the text and pushes it. Pushes
 * made before any page has finished loading are retried every 100 ms through messageHandler until
 * contentReady is set. The page calls back through a bridge named "js" to unescape text and to ask
 * the player to sync to a node, and the font buttons step the text size and save it as a
 * percentage in PlayerSettings.
 */
package com.obdera.frame.player.paper;

import java.util.List;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.obdera.R;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.Preference;
import com.obdera.frame.log.Logger;
import com.obdera.frame.player.PlayerSettings;
import com.obdera.lib.codec.EscapeUtil;
import com.obdera.lib.util.StringUtils;
import com.obdera.lib.widget.ToastUtil;

/**
 * 显示Paper内容的WebView
 */
public class PaperUI extends WebView {

    /** 控制器 */
    public BasePaperLoader controller;
    /**
     * Id of the node currently shown; syncPaper and setDivID change it, and the subclass keys its
     * study records by it.
     */
    public String divId;
    private Activity activity;
    /** js交互 */
    private JsBridge jsBridge;
    private String syncedDivId;
    /** WebView是否加载完了标志 */
    private boolean pageLoaded = false;
    /**
     * Handler on the main looper; bridge methods run off the UI thread, so WebView calls from them
     * are posted here.
     */
    private Handler uiHandler;

    private Button biggerButton, smallerButton;
    private SyncPlayerListener syncListener;

    /** 加载完成 */
    private PathReadyListener loadCallback = new PathReadyListener() {
        @Override
        public void onPathReady(String paperPath) {
            shwoPaper(EscapeUtil.escape(paperPath));
            setIBackgroundColor(Preference.getInstance().getBackgroundColor());
        }
    };
    /**
     * Bound to the thread that builds the view; message 1 calls shwoPaper(String) again, which
     * reposts itself every 100 ms until the page is ready.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case 1:
                shwoPaper((String) msg.obj);
                break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Set by onPageFinished for any URL and never cleared, so only the first finished load gates
     * content pushes.
     */
    private boolean contentReady = false;

    /** 讲义节点对应的视频时间段 */
    private List<TimePoint> timeList;

    public void setTimeList(List<TimePoint> timeList) {
        this.timeList = timeList;
    }

    public String getDivID() {
        return divId;
    }

    public void setDivID(String divId) {
        this.divId = divId;
    }

    /**
     * Maps the saved percentage to a WebView size: 70 to SMALLER, 100 to NORMAL, 130 to LARGER and
     * 160 to LARGEST, while any other value keeps LARGER. For example, a saved 130 gives LARGER.
     * Needs activity to be set and its layout to contain both font buttons.
     */
    private void findViews() {
        WebSettings webSettings = this.getSettings();
        int defaultSize = PlayerSettings.getInstance().getPaperTextSize();
        WebSettings.TextSize size = WebSettings.TextSize.LARGER;
        switch (defaultSize) {
        case 70:
            size = WebSettings.TextSize.SMALLER;
            break;
        case 100:
            size = WebSettings.TextSize.NORMAL;
            break;
        case 130:
            size = WebSettings.TextSize.LARGER;
            break;
        case 160:
            size = WebSettings.TextSize.LARGEST;
            break;
        }
        webSettings.setTextSize(size);
        biggerButton = (Button) activity.findViewById(R.id.player_txt_biger);
        smallerButton = (Button) activity.findViewById(R.id.player_txt_smaller);
        biggerButton.setOnClickListener(increaseFontListener);
        smallerButton.setOnClickListener(decreaseFontListener);
    }

    /**
     * Moves font control to the caller's buttons and hides the built-in pair; call it only after
     * the constructor has succeeded, because it uses the buttons found there.
     */
    public void setTextSizeControl(Button bigButton, Button smallButton) {
        biggerButton.setVisibility(View.GONE);
        smallerButton.setVisibility(View.GONE);
        bigButton.setOnClickListener(increaseFontListener);
        smallButton.setOnClickListener(decreaseFontListener);
    }

    /**
     * Steps one level up and saves the new level's percentage, so NORMAL becomes LARGER and 130 is
     * saved. At LARGEST it shows a toast and still saves 160, and an unknown level returns without
     * saving.
     */
    private OnClickListener increaseFontListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            int size = 160;
            WebSettings webSettings = PaperUI.this.getSettings();
            WebSettings.TextSize currentSize = webSettings.getTextSize();
            if (currentSize == WebSettings.TextSize.SMALLEST) {
                size = 70;
                webSettings.setTextSize(WebSettings.TextSize.SMALLER);
            } else if (currentSize == WebSettings.TextSize.SMALLER) {
                size = 100;
                webSettings.setTextSize(WebSettings.TextSize.NORMAL);
            } else if (currentSize == WebSettings.TextSize.NORMAL) {
                size = 130;
                webSettings.setTextSize(WebSettings.TextSize.LARGER);
            } else if (currentSize == WebSettings.TextSize.LARGER) {
                size = 160;
                webSettings.setTextSize(WebSettings.TextSize.LARGEST);
            } else if (currentSize == WebSettings.TextSize.LARGEST) {
                ToastUtil.showToast(activity.getApplicationContext(),
                        activity.getString(R.string.player_max_font));
            } else {
                return;
            }
            PlayerSettings.getInstance().setPaperTextSize(size);
        }
    };
    /**
     * Steps one level down, so LARGEST becomes LARGER and 130 is saved, while NORMAL becomes
     * SMALLER and keeps the default 70. SMALLER only shows the minimum toast and saves 70, and
     * SMALLEST saves 70 without changing anything.
     */
    private OnClickListener decreaseFontListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            int size = 70;
            WebSettings webSettings = PaperUI.this.getSettings();
            WebSettings.TextSize currentSize = webSettings.getTextSize();
            if (currentSize == WebSettings.TextSize.SMALLEST) {
                // 已是最小字号，只保存设置
            } else if (currentSize == WebSettings.TextSize.SMALLER) {
                size = 70;
                ToastUtil.showToast(activity.getApplicationContext(),
                        activity.getString(R.string.player_min_font));
            } else if (currentSize == WebSettings.TextSize.NORMAL) {
                webSettings.setTextSize(WebSettings.TextSize.SMALLER);
            } else if (currentSize == WebSettings.TextSize.LARGER) {
                size = 100;
                webSettings.setTextSize(WebSettings.TextSize.NORMAL);
            } else if (currentSize == WebSettings.TextSize.LARGEST) {
                size = 130;
                webSettings.setTextSize(WebSettings.TextSize.LARGER);
            } else {
                return;
            }
            PlayerSettings.getInstance().setPaperTextSize(size);
        }
    };

    public PaperUI(Activity activity, String courseId, String cwareId,
            String paperId, PathReadyListener timepointPathListener) {
        super(activity);
        // 参数做检查
        if (activity == null || StringUtils.isEmpty(courseId) || StringUtils.isEmpty(cwareId)
                || StringUtils.isEmpty(paperId)) {
            Logger.error("PaperUI",
                    activity.getString(R.string.global_error_params));
            return;
        }
        // activity must be assigned before findViews, which looks up the buttons through it.
        this.activity = activity;
        findViews();
        init();// 页面初始化
        controller = new PaperLoader(activity, courseId, cwareId, paperId);
        controller.setPaperPathListener(loadCallback);
        controller.setTimePointPathListener(timepointPathListener);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void init() {
        WebSettings webSettings = this.getSettings();
        // JavaScript must be enabled, because every content and style change is sent as a
        // javascript: URL.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false);
        webSettings.setSupportZoom(true);
        this.setWebChromeClient(new PaperChromeClient());
        this.setWebViewClient(new PaperViewClient());
        uiHandler = new Handler(Looper.getMainLooper());

        jsBridge = new JsBridge();
        // The page sees this object as window.js, and only methods marked @JavascriptInterface can
        // be called from it.
        addJavascriptInterface(jsBridge, "js");

        // The blank template supplies the page functions used later; when it finishes loading,
        // onPageFinished sets contentReady.
        loadUrl("file:///android_asset/blank.html");
        setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
    }

    public void shwoPaper(String html) {
        // Expects text that is already escaped, since it is placed inside single quotes in the
        // JavaScript call. Does nothing until the loader reports loaded or when html is empty.
        if (controller.isLoaded() && StringUtils.isNotEmpty(html)) {
            if (contentReady) {
                this.loadUrl("javascript:setContent('" + html + "')");
            } else {
                Message msg = messageHandler.obtainMessage(1, html);
                messageHandler.sendMessageDelayed(msg, 100);
            }
        }
    }

    public void shwoPaper() {
        if (StringUtils.isNotEmpty(controller.getPaperContent())) {
            loadContent(controller.getPaperContent());
        }
    }

    /**
     * Escapes the raw text itself; a delayed retry goes through shwoPaper(String), so a retried
     * push also waits for the loader to report loaded.
     */
    public void loadContent(String pagerContect) {
        if (contentReady) {
            this.loadUrl("javascript:setContent('"
                    + EscapeUtil.escape(pagerContect) + "')");
        } else {
            Message msg = messageHandler.obtainMessage(1,
                    EscapeUtil.escape(pagerContect));
            messageHandler.sendMessageDelayed(msg, 100);
        }
    }

    public void syncPaper(String divId) {
        // Records the node as current and passes it to the page's setDIV, but only once content is
        // loaded and the id is non-empty.
        if (controller.isLoaded() && StringUtils.isNotEmpty(divId)) {
            this.divId = divId;
            this.syncedDivId = divId;
            this.loadUrl("javascript:setDIV('" + this.divId
                    + "')");
        }
    }

    public void setStyle(String style) {
        // Uses the same setDIV page function, passing the style text where a node id would go.
        if (controller.isLoaded() && StringUtils.isNotEmpty(style))
            this.loadUrl("javascript:setDIV('" + style + "')");
    }

    public void setIBackgroundColor(String color) {
        this.loadUrl("javascript:setBackgroundColor('" + color + "')");
    }

    /** 设置成日间模式 */
    public void setStyleDay() {
        this.loadUrl("javascript:setStyleDay()");
    }

    /** 设置成夜间模式 */
    public void setStyleNight() {
        this.loadUrl("javascript:setStyleNight()");
    }

    public void setOnSyncPlayerListener(SyncPlayerListener listener) {
        this.syncListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /** 同步时js回调的接口 */
    public static interface SyncPlayerListener {
        public abstract void onSyncPlayer(String divID);
    }

    class PaperViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // pageLoaded marks only the template, whereas contentReady is set for any finished
            // page.
            if (url.equals("file:///android_asset/blank.html")) {
                pageLoaded = true;
            }
            contentReady = true;
            super.onPageFinished(view, url);
        }

    }

    final class PaperChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                JsResult result) {
            // Confirms every alert at once and returns true, so no dialog is shown and the page
            // script carries on.
            result.confirm();
            return true;
        }
    }

    class JsBridge {

        @JavascriptInterface
        public void clickOnAndroid() {
            // Bridge calls arrive on a background thread, so the loadUrl call is posted to the
            // main looper.
            uiHandler.post(new Runnable() {
                public void run() {
                    PaperUI.this.loadUrl("javascript:setContent()");
                }
            });
        }

        @JavascriptInterface
        public String unescape(String str) {
            String content = null;
            try {
                content = EscapeUtil.unescape(str);
            } catch (Exception e) {
                e.printStackTrace();
                // On a decoding failure it returns the localized error text, so the page gets a
                // message instead of null.
                content = activity.getString(R.string.player_error_paper);
                Logger.error("PaperUI",
                        activity.getString(R.string.player_error_paper));
            }
            return content;
        }

        /**
         * 同步播放
         */
        @JavascriptInterface
        public void syncPlayer(final String divID) {
            // Called on the bridge thread, not the UI thread, so the listener has to switch
            // threads before it touches views.
            if (syncListener != null) {
                syncListener.onSyncPlayer(divID);
            }
        }
    }

    public void release() {
        // Drops the context, cancels network requests tagged "PaperUI" and detaches the loader's
        // listeners. The font buttons and clickOnAndroid rely on the fields cleared here.
        activity = null;
        BaseApplication.getInstance().cancelPendingRequests("PaperUI");
        controller.paperPathListener = null;
        controller.paperListener = null;
        controller.timeListListener = null;
        uiHandler = null;
    }
}
