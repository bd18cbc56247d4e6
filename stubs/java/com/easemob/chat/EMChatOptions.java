/*
 * Stand-in for the Easemob chat SDK: notification options, and the SDK's own notice for a
 * message that arrives while the app is in the background.
 */
package com.easemob.chat;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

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

    public void setNotifyText(OnMessageNotifyListener listener) {
        notifyListener = listener;
    }

    public void setOnNotificationClickListener(OnNotificationClickListener listener) {
        clickListener = listener;
    }

    /** Posts the notice with the app's text and tap target; a null text means the app dropped it. */
    void notifyInBackground(Context context, EMMessage message) {
        if (!showNotificationInBackground || notifyListener == null) {
            return;
        }
        String text = notifyListener.onLatestMessageNotify(message, 1, 1);
        if (text == null) {
            return;
        }
        int icon = notifyListener.onSetSmallIcon(message);
        String title = notifyListener.onSetNotificationTitle(message);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(icon != 0 ? icon : context.getApplicationInfo().icon)
                .setWhen(message.getMsgTime()).setAutoCancel(true)
                .setContentTitle(title != null ? title : context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setTicker(text).setContentText(text);
        if (clickListener != null) {
            Intent click = clickListener.onNotificationClick(message).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            builder.setContentIntent(PendingIntent.getActivity(context, 0, click, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(message.getFrom().hashCode(), builder.getNotification());
    }
}
