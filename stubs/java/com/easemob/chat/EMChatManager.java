/*
 * Stand-in for the Easemob chat SDK (a hosted chat service that can't be had here). It keeps
 * the conversations and messages in memory on the device, logs a user in with the name and
 * password it was given, and announces each message that arrives with the ordered broadcast
 * the SDK sends (extras "from" and "msgid"); in the background it also posts the SDK's notice.
 */
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;

import com.easemob.EMCallBack;

import java.util.Hashtable;

public class EMChatManager {
    private static final EMChatManager instance = new EMChatManager();
    private final Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();
    private final EMChatOptions options = new EMChatOptions();
    private Context context;
    private String currentUser;

    public static EMChatManager getInstance() {
        return instance;
    }

    /** Called once by the app's chat helper at start. */
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public EMChatOptions getChatOptions() {
        return options;
    }

    public String getNewMessageBroadcastAction() {
        return "easemob.newmsg." + (context == null ? "" : context.getPackageName());
    }

    public Hashtable<String, EMConversation> getAllConversations() {
        return conversations;
    }

    /**
     * Empty here; the SDK loads saved conversations.
     */
    public void loadAllConversations() {
    }

    public synchronized EMConversation getConversation(String username) {
        EMConversation c = conversations.get(username);
        if (c == null) {
            c = new EMConversation(username);
            conversations.put(username, c);
        }
        return c;
    }

    public EMMessage getMessage(String msgId) {
        for (EMConversation c : conversations.values()) {
            for (EMMessage m : c.getAllMessages()) {
                if (m.getMsgId().equals(msgId)) {
                    return m;
                }
            }
        }
        return null;
    }

    public boolean isConnected() {
        return currentUser != null;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    /**
     * Any non-empty name and password log in; the SDK checks them with its server.
     */
    public void login(final String user, final String password, final EMCallBack callback) {
        new Thread() {
            @Override
            public void run() {
                if (user == null || user.length() == 0 || password == null || password.length() == 0) {
                    callback.onError(-1, "invalid user or password");
                    return;
                }
                currentUser = user;
                callback.onSuccess();
            }
        }.start();
    }

    public void logout() {
        currentUser = null;
        conversations.clear();
    }

    public boolean updateCurrentUserNick(String nick) {
        return currentUser != null;
    }

    /**
     * Succeeds whenever someone is logged in; nothing goes over the network, unlike the SDK.
     */
    public void sendMessage(final EMMessage message, final EMCallBack callback) {
        getConversation(message.getTo()).addMessage(message);
        new Thread() {
            @Override
            public void run() {
                if (currentUser == null) {
                    message.status = EMMessage.Status.FAIL;
                    callback.onError(-1, "not logged in");
                } else {
                    message.status = EMMessage.Status.SUCCESS;
                    callback.onSuccess();
                }
            }
        }.start();
    }

    /** A message from another user arrives: kept, then announced by the ordered broadcast. */
    public void receiveMessage(EMMessage message) {
        getConversation(message.getFrom()).addMessage(message);
        if (context != null) {
            Intent intent = new Intent(getNewMessageBroadcastAction());
            intent.putExtra("from", message.getFrom());
            intent.putExtra("msgid", message.getMsgId());
            context.sendOrderedBroadcast(intent, null);
            if (!com.easemob.util.EasyUtils.isAppRunningForeground(context)) {
                options.notifyInBackground(context, message);
            }
        }
    }
}
