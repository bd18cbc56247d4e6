/* Stand-in for the Easemob chat SDK: notification options. */
package com.easemob.chat;

public class EMChatOptions {
    private boolean showNotificationInBackground = true;
    private boolean noticeBySound = true;
    private boolean noticedByVibrate = true;
    private OnMessageNotifyListener notifyListener;
    private OnNotificationClickListener clickListener;

    public void setShowNotificationInBackgroud(boolean b) {
        showNotificationInBackground = b;
    }

    public void setNoticeBySound(boolean b) {
        noticeBySound = b;
    }

    public void setNoticedByVibrate(boolean b) {
        noticedByVibrate = b;
    }

    public boolean getNoticeBySound() {
        return noticeBySound;
    }

    public void setNotifyText(OnMessageNotifyListener listener) {
        notifyListener = listener;
    }

    public void setOnNotificationClickListener(OnNotificationClickListener listener) {
        clickListener = listener;
    }
}
