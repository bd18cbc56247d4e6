package com.obdera.chinaacc.assistant.app.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;

import com.obdera.chinaacc.assistant.app.entity.Book;
import com.obdera.chinaacc.assistant.app.entity.PageExtra;
import com.obdera.chinaacc.assistant.app.settings.AppConstants;
import com.obdera.chinaacc.assistant.app.settings.DayHourStudyCountPrefs;
import com.obdera.chinaacc.assistant.app.settings.DayUseTimePrefs;
import com.obdera.chinaacc.assistant.app.settings.HourTotalCountPrefs;
import com.obdera.chinaacc.assistant.app.settings.UserPrefs;
import com.obdera.chinaacc.assistant.huanxin.EaseHelper;
import com.obdera.chinaacc.assistant.huanxin.ui.ChatActivity;
import com.obdera.chinaacc.assistant.huanxin.ui.ChatAllHistoryActivity;
import com.obdera.chinaacc.assistant.huanxin.utils.MessageUtils;
import com.obdera.chinaacc.assistant.settings.PreferenceStore;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.AppConfig;
import com.obdera.frame.log.Logger;
import com.obdera.lib.util.DeviceUtils;
import com.obdera.lib.util.FileUtils;
import com.obdera.lib.util.StorageUtils;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.ChatType;
import com.easemob.util.EasyUtils;
import com.iflytek.cloud.SpeechUtility;

import java.io.File;
import java.util.Hashtable;
import java.util.Properties;

/**
 * 模块主程序入口
 */
public class ModelApplication extends BaseApplication {

    public static String appName = "";
    public static EaseHelper easeHelper = new EaseHelper();
    public static boolean initialized = false;
    protected NotificationManager notificationManager = null;
    private AppMessageReceiver messageReceiver;
    private Book studyProfile;

    /**
     * 获取学习进度
     */
    public Book getStudyProfile() {
        return studyProfile;
    }

    /**
     * 设置学习进度
     */
    public void setStudyProfile(Book studyProfile) {
        this.studyProfile = studyProfile;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initVersionName();// 设置版本号
        initBaseServices();
        initEaseMobSdk();
        SpeechUtility.createUtility(this, "appid=" + "IFLYTEK_APP_ID");
        PreferenceStore.init(this);
    }


    /**
     * 创建存放文件的SD卡目录
     */
    @Override
    protected void createSdCardDirectories() {
        if (StorageUtils.isSdCardMounted()) {
            String sdcardDir = Environment.getExternalStorageDirectory()
                    .getAbsolutePath();
            Properties p = AppConfig.getInstance().getProperties();
            createDirectory(sdcardDir, p.getProperty("dbpath"));
            createDirectory(sdcardDir, p.getProperty("downloadpath"));
            createDirectory(sdcardDir, p.getProperty("imagepath"));
            createDirectory(sdcardDir, p.getProperty("hidepath"));
            createDirectory(sdcardDir, p.getProperty("audiopath"));

        } else {
            Logger.debug("BaseApplication", "没有SD卡!");
        }
    }


    private void createDirectory(String sdcardDir, String targetDir) {
        boolean status = FileUtils.makeDirectory(sdcardDir + File.separator
                + targetDir);
        if (status) {
            Logger.debug("BaseApplication", "成功创建SD卡目录" + targetDir);
        }
    }

    @Override
    protected void loadAppConfig() {
        AppConfig.getInstance().init(appContext, "@chinaacc.com.properties");
    }

    private void initVersionName() {
        AppConstants.defaultValue = DeviceUtils.getDeviceId(ModelApplication.appContext);
        try {
            PageExtra.setVersion(this.getPackageManager().getPackageInfo(
                    this.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            PageExtra.setVersion("-1");
        }
    }


    @Override
    protected void initDaos() {
        super.initDaos();
        HourTotalCountPrefs.init(appContext);
        DayHourStudyCountPrefs.init(appContext);
        DayUseTimePrefs.init(appContext);
    }


    private void initEaseMobSdk() {
        boolean success = easeHelper.init(this);
        if (success) {
            Logger.info("BaseApplication", "环信初始化 成功");
        } else {
            Logger.error("BaseApplication", "环信初始化 失败");
        }
        messageReceiver = new AppMessageReceiver();
        IntentFilter msgFilter = new IntentFilter(EMChatManager.getInstance()
                .getNewMessageBroadcastAction());
        msgFilter.setPriority(1);
        this.registerReceiver(messageReceiver, msgFilter);
        notificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void addCallBack(EMCallBack callback) {
        easeHelper.addCallBack(callback);
    }

    private class AppMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String msgFrom = intent.getStringExtra("from");
            String msgid = intent.getStringExtra("msgid");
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
                removeConversationMessage(message.getMsgId());
            } else {
                showNotification(message);
            }
        }
    }

    protected void showNotification(EMMessage message) {
        if (!EasyUtils.isAppRunningForeground(this)) {
            return;
        }
        NotificationCompat.Builder notification = new NotificationCompat.Builder(this)
                .setSmallIcon(getApplicationInfo().icon)
                .setWhen(System.currentTimeMillis()).setAutoCancel(true)
                .setContentTitle("课本伴读")
                .setTicker(
                        message.getFrom() + " : "
                                + MessageUtils.getMessageDigest(message, this));
        String contentText = MessageUtils.getMessageDigest(message, this);
        String displayText = message.getType() == EMMessage.Type.TXT ? contentText
                .replaceAll("\\[.{2,3}\\]", "[表情]") : contentText;
        notification.setContentText(message.getFrom() + ": " + displayText);
        // 点击跳转
        Intent msgIntent = new Intent(this, ChatAllHistoryActivity.class);
        msgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 11,
                msgIntent, PendingIntent.FLAG_ONE_SHOT);
        notification.setContentIntent(pendingIntent);
        Notification notif = notification.getNotification();
        int notifyID = 11;
        notificationManager.notify(notifyID, notif);
    }

    private void removeConversationMessage(String from) {
        Hashtable<String, EMConversation> msgs = EMChatManager.getInstance()
                .getAllConversations();
        for (EMConversation conversation : msgs.values()) {
            if (conversation.getAllMessages().size() != 0) {
                conversation.removeMessage(from);
            }
        }
    }

}
