package com.obdera.chinaacc.assistant.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.dialog.UpdateDialog;
import com.obdera.chinaacc.assistant.app.dao.LocalDataDao;
import com.obdera.chinaacc.assistant.app.entity.Book;
import com.obdera.chinaacc.assistant.app.entity.PageExtra;
import com.obdera.chinaacc.assistant.app.entity.User;
import com.obdera.chinaacc.assistant.app.fragment.base.AppBaseFragment;
import com.obdera.chinaacc.assistant.app.fragment.HeroAdvanceFragment;
import com.obdera.chinaacc.assistant.app.fragment.HomeFragment;
import com.obdera.chinaacc.assistant.app.fragment.FaqBbsFragment;
import com.obdera.chinaacc.assistant.app.fragment.PersonalFragment;
import com.obdera.chinaacc.assistant.app.settings.UserPrefs;
import com.obdera.chinaacc.assistant.app.util.ToastUtil;
import com.obdera.chinaacc.assistant.faqbbs.ui.FiltrationAct;
import com.obdera.chinaacc.assistant.huanxin.ui.ChatActivity;
import com.obdera.chinaacc.assistant.jpush.JPushHistoryContentProvider;
import com.obdera.chinaacc.assistant.settings.UploadTimeStore;
import com.obdera.chinaacc.assistant.widget.dialog.AlertDialogBuilder;
import com.obdera.chinaacc.assistant.widget.dialog.AnimationType;
import com.obdera.frame.app.AppManager;
import com.obdera.frame.log.Logger;
import com.obdera.frame.jpush.history.HistoryObserver;
import com.obdera.lib.util.NetworkUtils;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.ChatType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import com.obdera.chinaacc.assistant.app.uploadimg.ImgUploadBean;

/**
 * 模块主界面
 */
public class MainAct extends AppBaseFragment implements OnCheckedChangeListener {

    public View rootView;
    private RadioGroup tabGroup;
    private RadioButton homeTab, faqTab, xueBaTab, meTab;
    private TextView unreadBadge;
    private LocalDataDao userDao;
    private HomeFragment homeFragment;
    private FaqBbsFragment faqFragment;
    private HeroAdvanceFragment xueBaFragment;
    private PersonalFragment meFragment;
    private ArrayList<String> tabHistory;
    private static boolean firstRun = true;
    private User currentUser = null;
    private String majorId = "", subjectId = "", chapterNum = "";
    private ChatMessageReceiver messageReceiver;
    private HistoryObserver pushObserver;
    private String reloadFlag = "1";

    private boolean loggedIn = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pushObserver = new HistoryObserver(uiHandler);
        getContentResolver().registerContentObserver(
                JPushHistoryContentProvider.historyUri, true, pushObserver);
        setContentView(R.layout.act_main);
        messageReceiver = new ChatMessageReceiver();
        IntentFilter msgFilter = new IntentFilter(EMChatManager.getInstance()
                .getNewMessageBroadcastAction());
        msgFilter.setPriority(2);
        this.registerReceiver(messageReceiver, msgFilter);
        EMChat.getInstance().setAppInited();
        initViews();
        bindTabListeners();
        showTab(1);
        tabHistory.add("1");
    }

    @Override
    public void onResume() {
        if (PageExtra.isLoggedIn()) {
            currentUser = userDao.getUser(PageExtra.getUid());
            loggedIn = true;
        } else {
            loggedIn = false;
            currentUser = null;
        }
        updateUnreadCount();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        getContentResolver().unregisterContentObserver(pushObserver);
        if (messageReceiver != null) {
            unregisterReceiver(messageReceiver);
            messageReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the community tab's login (500) and ask screen (200) are started through this activity
        if ((requestCode == 200 || requestCode == 500) && faqFragment != null) {
            faqFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void initApp() {
        if (null == userDao) {
            userDao = new LocalDataDao();
        }
        checkForUpdate();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (faqFragment != null && faqFragment.isVisible()) {
            if (UserPrefs.getInstance().isBbsFirstStart()) {
                faqFragment.showGuideOverlay();
                UserPrefs.getInstance().setBbsFirstStart(false);
            }
        }
        if (meFragment != null && meFragment.beforeInit()) {
            if (UserPrefs.getInstance().isLoginFirstStartPersonalAct()) {
                meFragment.showGuideView();
                UserPrefs.getInstance().setLoginFirstStartPersonalAct(false);
            }
        }
        super.onWindowFocusChanged(hasFocus);
    }

    private void removeMessagesById(String from) {
        Hashtable<String, EMConversation> msgs = EMChatManager.getInstance()
                .getAllConversations();
        for (EMConversation conversation : msgs.values()) {
            if (conversation.getAllMessages().size() != 0) {
                conversation.removeMessage(from);
            }
        }
    }


    /**
     * 处理Intent携带的数据
     *
     * @param intent
     */
    private void handleIntent(Intent intent) {
        tabHistory.clear();
        String seletPage = intent.getStringExtra("select");
        if (intent.getStringExtra("again") != null
                && !intent.getStringExtra("again").equals("null")) {
            reloadFlag = intent.getStringExtra("again");
        }
        int fromWhere = intent.getIntExtra("fromWhere", 10);
        tabGroup.setOnCheckedChangeListener(null);
        if (seletPage != null) {

            // 首页
            if (seletPage.equals("1")) {
                showTab(Integer.valueOf(seletPage));
                homeTab.setChecked(true);
                tabHistory.add(String.valueOf(1));
                meTab.setChecked(false);
                faqTab.setChecked(false);
                xueBaTab.setChecked(false);
            }
            // 答疑社区
            else if (seletPage.equals("2")) {
                if (fromWhere == 10) {
                    majorId = intent.getStringExtra("majorID");
                    subjectId = intent.getStringExtra("subjectID");
                    chapterNum = intent.getStringExtra("chapterNum");
                    boolean isNetworkReachable = NetworkUtils.isNetworkAvailable(context);
                    if (isNetworkReachable) {
                        if (majorId != null) {
                            UserPrefs.getInstance().setFiltrationMajor(
                                    PageExtra.getUid(), majorId);
                            UserPrefs.getInstance().setFiltrationCourse(
                                    PageExtra.getUid(), subjectId);
                            UserPrefs.getInstance().setFiltrationChapter(
                                    PageExtra.getUid(), chapterNum);
                        }
                    }

                }
                showTab(Integer.valueOf(seletPage));
                faqTab.setChecked(true);
                tabHistory.add(String.valueOf(2));
                meTab.setChecked(false);
                xueBaTab.setChecked(false);
                homeTab.setChecked(false);
            }
            // 学霸
            else if (seletPage.equals("3")) {
                showTab(Integer.valueOf(seletPage));
                xueBaTab.setChecked(true);
                tabHistory.add(String.valueOf(3));
                meTab.setChecked(false);
                faqTab.setChecked(false);
                homeTab.setChecked(false);
            }

            // 我
            else {
                List<ImgUploadBean> paths = (List<ImgUploadBean>) intent
                        .getSerializableExtra("image_list");
                if (paths != null && !paths.isEmpty() && meFragment != null) {
                    meFragment.uploadImages(paths);
                }
                showTab(Integer.valueOf(seletPage));
                meTab.setChecked(true);
                tabHistory.add(String.valueOf(4));
                homeTab.setChecked(false);
                xueBaTab.setChecked(false);
                faqTab.setChecked(false);
            }
        }
        bindTabListeners();
    }

    @Override
    protected void initViews() {
        rootView = findViewById(R.id.rootView);
        tabGroup = (RadioGroup) findViewById(R.id.rg_menu);
        homeTab = (RadioButton) findViewById(R.id.home_page);
        faqTab = (RadioButton) findViewById(R.id.faq_community);
        xueBaTab = (RadioButton) findViewById(R.id.xue_ba);
        meTab = (RadioButton) findViewById(R.id.me);
        tabHistory = new ArrayList<String>();
        unreadBadge = (TextView) findViewById(R.id.chat_msg_count);
    }

    private void bindTabListeners() {
        tabGroup.setOnCheckedChangeListener(this);
    }

    private void showTab(int id) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        hideAllFragments(transaction);
        switch (id) {
            case 1:
                homeSelected = true;
                if (homeFragment == null) {
                    homeFragment = new HomeFragment(this);
                    transaction.add(R.id.id_content, homeFragment);
                } else {
                    transaction.show(homeFragment);
                }
                transaction.commit();
                break;
            case 2:
                homeSelected = false;
                if (null == app) {
                    app = (ModelApplication) this.getApplication();
                }
                Book book = app.getStudyProfile();
                boolean isNetworkReachable = NetworkUtils.isNetworkAvailable(context);
                if (isNetworkReachable) {
                    String majorid = UserPrefs.getInstance()
                            .getFiltrationMajor(PageExtra.getUid());
                    if (!"".equals(majorid)) {
                        if (faqFragment == null) {
                            faqFragment = new FaqBbsFragment(this);
                            transaction.add(R.id.id_content, faqFragment);
                        } else {
                            faqFragment.readPageExtra();
                            faqFragment.reloadData();
                            transaction.show(faqFragment);
                        }
                        transaction.commit();
                    } else {
                        if (book != null) {
                            majorId = book.getBookOfMajorId();
                            UserPrefs.getInstance().setFiltrationMajor(
                                    PageExtra.getUid(), majorId);
                            if (faqFragment == null) {
                                faqFragment = new FaqBbsFragment(this);
                                transaction.add(R.id.id_content, faqFragment);
                            } else {
                                faqFragment.readPageExtra();
                                faqFragment.reloadData();
                                transaction.show(faqFragment);
                            }
                            transaction.commit();
                        } else {
                            Intent intent = new Intent(this,
                                    FiltrationAct.class);
                            intent.putStringArrayListExtra("select", tabHistory);
                            startActivity(intent);
                        }
                    }
                } else {
                    ToastUtil.showIconToast(context, R.drawable.alert_icon_warn,
                            R.string.please_online_fault);
                }

                break;
            case 3:
                homeSelected = false;
                if (PageExtra.isLoggedIn()) {
                    if (xueBaFragment == null) {
                        xueBaFragment = new HeroAdvanceFragment();
                        transaction.add(R.id.id_content, xueBaFragment);
                    } else {
                        transaction.show(xueBaFragment);
                    }
                    transaction.commit();
                } else {
                    Intent intent = new Intent(this, LoginAct.class);
                    intent.putStringArrayListExtra("select", tabHistory);
                    startActivity(intent);
                }
                break;
            case 4:
                homeSelected = false;
                if (PageExtra.isLoggedIn()) {
                    if (meFragment == null || reloadFlag.equals("0")) {
                        meFragment = new PersonalFragment(this);
                        transaction.add(R.id.id_content, meFragment);
                        reloadFlag = "1";
                    } else {
                        transaction.show(meFragment);
                    }
                    transaction.commit();
                } else {
                    Intent intent = new Intent(this, LoginAct.class);
                    intent.putStringArrayListExtra("select", tabHistory);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * 隐藏Fragment
     *
     * @param transaction
     */
    private void hideAllFragments(FragmentTransaction transaction) {
        if (homeFragment != null) {
            transaction.hide(homeFragment);
        }
        if (faqFragment != null) {
            transaction.hide(faqFragment);
        }
        if (xueBaFragment != null) {
            transaction.hide(xueBaFragment);
        }
        if (meFragment != null) {
            transaction.hide(meFragment);
            if (firstRun) {
                meFragment.retryPendingUploads();
                firstRun = false;
            }
        }
    }

    /**
     * RadioButton选中监听方法
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.home_page:
                tabHistory.add(String.valueOf(1));
                showTab(1);
                break;
            case R.id.faq_community:
                tabHistory.add(String.valueOf(2));
                showTab(2);
                break;
            case R.id.xue_ba:
                tabHistory.add(String.valueOf(3));
                showTab(3);
                break;
            case R.id.me:
                tabHistory.add(String.valueOf(4));
                showTab(4);
                break;
        }
    }

    /**
     * Back键点击监听方法
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * 退出dialog方法
     */
    protected void showExitDialog() {
        AlertDialogBuilder.with(this).setBackgroundRes(R.drawable.dialog_bg)
                .setTitle("退出提示").setTitleColor(Color.BLACK)
                .setMessage("您真的要退出吗?").setMessageColor("#50A0B8")
                .setCancelable(false).setAnimationDuration(500)
                .setAnimationType(AnimationType.SlideBottom)
                .setPositiveText("取消").setNegativeText("确定")
                .setPositiveListener(new OnClickListener() {
                    public void onClick(View v) {
                        AlertDialogBuilder.with(context).dismiss();
                    }
                }).setNegativeListener(new OnClickListener() {
                    public void onClick(View v) {
                        AlertDialogBuilder.with(context).dismiss();
                        try {
                            unregisterReceiver(messageReceiver);
                            messageReceiver = null;
                        } catch (Exception e) {
                        }
                        finish();
                        AppManager.exitApp(context);
                        System.exit(0);
                    }
                }).show();
    }

    private Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 推送历史查询完成
                case 12357001:
                    if (meFragment != null && meFragment.isFragmentVisible()) {
                        meFragment.updateSettingBadge();
                    }
                    break;
            }
        }

        ;
    };

    private class ChatMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String msgFrom = intent.getStringExtra("from");
            String msgid = intent.getStringExtra("msgid");
            Logger.debug("onReceive", msgid);
            EMMessage message = EMChatManager.getInstance().getMessage(msgid);
            if (ChatActivity.currentInstance == null) {

            } else {
                if (message.getChatType() == ChatType.GroupChat) {
                    if (message.getTo().equals(
                            ChatActivity.currentInstance.getChatId())) {
                        return;
                    }
                } else {
                    if (msgFrom.equals(ChatActivity.currentInstance.getChatId())) {
                        return;
                    }
                }
            }
            abortBroadcast();
            boolean msgSwitch = UserPrefs.getInstance().isChatMessageSwitch();
            if (!msgSwitch) {
                removeMessagesById(message.getMsgId());
            } else {
                showChatNotification(message);
                updateUnreadCount();
                if (meFragment != null && meFragment.isFragmentVisible()) {
                    meFragment.updateUnreadCount();
                }
            }
        }
    }

    private boolean homeSelected = false;

    private void updateUnreadCount() {
        boolean loggedIn = PageExtra.isLoggedIn();
        if (!loggedIn) {
            unreadBadge.setVisibility(View.INVISIBLE);
            return;
        }
        int unreadMsgCount = 0;
        try {
            List<EMConversation> conversationList = getActiveConversations();
            if (conversationList != null && conversationList.size() > 0) {
                for (EMConversation cn : conversationList) {
                    unreadMsgCount = unreadMsgCount + cn.getUnreadMsgCount();
                }
            }
        } catch (Exception e) {
            Logger.error(logTag, e.toString());
        }
        if (unreadMsgCount < 1) {
            unreadBadge.setVisibility(View.INVISIBLE);
        } else {
            unreadBadge.setVisibility(View.VISIBLE);
            if (unreadMsgCount > 99) {
                unreadBadge.setText("99+");
            } else {
                unreadBadge.setText("" + unreadMsgCount);
            }
        }

    }

    private List<EMConversation> getActiveConversations() {
        Hashtable<String, EMConversation> msgs = EMChatManager.getInstance()
                .getAllConversations();
        List<EMConversation> result = new ArrayList<EMConversation>();
        for (EMConversation conv : msgs.values()) {
            if (conv.getAllMessages().size() != 0) {
                result.add(conv);
            }
        }
        return result;
    }

    private boolean isPackageInstalled(Context context, String packageName) {
        // 获取packagemanager
        final PackageManager packageManager = context.getPackageManager();
        // 获取所有已安装程序的包信息
        List<PackageInfo> installedPackages = packageManager
                .getInstalledPackages(0);
        // 用于存储所有已安装程序的包名
        List<String> installedPackageNames = new ArrayList<String>();
        // 从installedPackages中将包名逐一取出，存入installedPackageNames中
        if (installedPackages != null) {
            for (int i = 0; i < installedPackages.size(); i++) {
                String pn = installedPackages.get(i).packageName;
                installedPackageNames.add(pn);
            }
        }
        // 判断installedPackageNames中是否有目标程序的包名，有TRUE，没有FALSE
        return installedPackageNames.contains(packageName);
    }

    /**
     * 比较上次上传时间与今天日期，判断是否需要提示
     */
    private void checkForUpdate() {
        String lastUploadTime = UploadTimeStore.getLastUploadTime();

        boolean upadteFlg = lastUploadTime != null
                && !lastUploadTime.equals(getTodayString());
        if (upadteFlg && !isPackageInstalled(this, "com.obdera.accmobile")) {
            showUpdatePrompt(this);
        }

    }

    /**
     * 获取今天日期
     *
     * @return
     */
    private String getTodayString() {
        return dateFormat.format(Calendar.getInstance().getTime());
    }

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private void showUpdatePrompt(Context context) {
        final UpdateDialog dialog = UpdateDialog.create(context);
        dialog.setPositiveListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Uri uri = Uri.parse("https://downloads.example/android/app.apk");
                Intent downloadUpdate = new Intent(Intent.ACTION_VIEW, uri);
                MainAct.this.startActivity(downloadUpdate);
                dialog.dismiss();
            }

        }).setNegativeListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                UploadTimeStore.setLastUploadTime(getTodayString());
            }

        }).withCancelable(false).show();

    }

}
