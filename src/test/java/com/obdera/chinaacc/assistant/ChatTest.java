/*
 * Drives the app's chat screens under Robolectric against the fake server and chat client set up
 * by AppTestBase, and checks both what the chat SDK stores and what the screens show. Incoming
 * messages are injected with EMChatManager.receiveMessage using reply, which builds a text message
 * from lisi to zhangsan. Each test first logs zhangsan in, either through the login screen or
 * through imLogin. It then waits until the chat manager reports zhangsan as its current user,
 * because every send and receive below depends on that session.
 */
package com.obdera.chinaacc.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.obdera.chinaacc.assistant.app.ui.MainAct;
import com.obdera.chinaacc.assistant.app.settings.UserPrefs;
import com.obdera.chinaacc.assistant.huanxin.HuanxinInit;
import com.obdera.chinaacc.assistant.huanxin.ui.ChatActivity;
import com.obdera.chinaacc.assistant.huanxin.ui.ChatAllHistoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatTest extends AppTestBase {

    /**
     * Both server accounts get pictures before the flow so that outgoing messages can carry URL_TO
     * and URL_FROM. The finally block resets them to empty strings, so later tests see accounts
     * without pictures even when an assertion fails.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aMessageFromTheCircleReachesTheLearnerAndTheirReplyShowsReadInTheOpenChat() throws Exception {
        server.account("zhangsan").put("imgurl", at(ZHANGSAN_PICTURE));
        server.account("lisi").put("imgurl", at(LISI_PICTURE));
        try {
            chatFromTheCircleAndTheConversations();
        } finally {
            server.account("zhangsan").put("imgurl", "");
            server.account("lisi").put("imgurl", "");
        }
    }

    private static final String ZHANGSAN_PICTURE = "/upload/seed/zhangsan.png";
    private static final String LISI_PICTURE = "/upload/seed/lisi.png";

    /**
     * Walks from the main screen's learning circle to a chat with lisi, then through the
     * conversation list and into the same chat again. Each screen is opened from the intent its
     * predecessor started, via nextStarted and open, so the order of the clicks matters.
     */
    private void chatFromTheCircleAndTheConversations() throws Exception {
        login("zhangsan", "abc123");
        waitFor(() -> "zhangsan".equals(EMChatManager.getInstance().getCurrentUser()));
        settle();
        MainAct main = openMain().get();
        main.findViewById(R.id.xue_ba).performClick();
        settle();
        main.findViewById(R.id.iv_head_right2).performClick();
        final com.obdera.chinaacc.assistant.app.ui.StudyNewsListAct circle = (com.obdera.chinaacc.assistant.app.ui.StudyNewsListAct) open(nextStarted(main)).get();
        final ListView learners = (ListView) circle.findViewById(R.id.news_list);
        // More than two adapter entries are awaited so that the circle's list has loaded. The loop
        // then scans the data rows after the headers until it finds the CourseSession whose user
        // name is lisi.
        waitFor(() -> learners.getAdapter() != null && learners.getAdapter().getCount() > 2);
        // 发消息 to lisi
        int lisi = 0;
        while (!"lisi".equals(((com.obdera.chinaacc.assistant.app.entity.CourseSession) learners.getAdapter().getItem(learners.getHeaderViewsCount() + lisi)).getUserName())) {
            lisi++;
        }
        // The swipe list's menu click listener is private, so it is read by reflection and called
        // directly with lisi's position and menu item index 2. That call starts the ChatActivity
        // opened next.
        java.lang.reflect.Field f = com.obdera.chinaacc.assistant.widget.swipemenulistview.SwipeMenuListView.class.getDeclaredField("menuItemClickListener");
        f.setAccessible(true);
        ((com.obdera.chinaacc.assistant.widget.swipemenulistview.SwipeMenuListView.OnMenuItemClickListener) f.get(learners)).onMenuItemClick(lisi, null, 2);
        ChatActivity chat = (ChatActivity) open(nextStarted(circle)).get();
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("一起加油");
        chat.findViewById(R.id.btn_send).performClick();
        final ListView messages = (ListView) chat.findViewById(R.id.list);
        // Waiting for exactly one row confirms the send reached the list. UID_TO 10002 is the same
        // uid that reply puts in UID_FROM for lisi.
        waitFor(() -> messages.getAdapter().getCount() == 1);
        EMMessage sent = EMChatManager.getInstance().getConversation("lisi").getLastMessage();
        assertEquals("10002", sent.getStringAttribute("UID_TO"));
        // the reply shows in the open chat, read
        EMChatManager.getInstance().receiveMessage(reply("好的"));
        settle();
        assertEquals(2, messages.getAdapter().getCount());
        assertEquals(0, EMChatManager.getInstance().getConversation("lisi").getUnreadMsgCount());
        assertEquals(1, EMChatManager.getInstance().getAllConversations().size());
        draw(chat, "chat");
        assertOnScreen(chat, R.id.iv_head_left, R.id.name, R.id.list, R.id.et_sendmessage, R.id.btn_send);

        // The conversation list is opened directly. Its single row shows the latest message, the
        // reply, and clicking it starts a chat whose id is lisi.
        ChatAllHistoryActivity history = (ChatAllHistoryActivity) open(new Intent(chat, ChatAllHistoryActivity.class)).get();
        ListView list = (ListView) history.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("好的", ((TextView) row.findViewById(R.id.message)).getText().toString());
        draw(history, "chat-history");
        assertOnScreen(history, R.id.iv_head_left, R.id.tv_head_title, R.id.list);
        list.performItemClick(row, 0, 0);
        // a reply from the conversation goes to the learner, with both pictures
        ChatActivity again = (ChatActivity) open(nextStarted(history)).get();
        assertEquals("lisi", again.getChatId());
        ((EditText) again.findViewById(R.id.et_sendmessage)).setText("明天见");
        again.findViewById(R.id.btn_send).performClick();
        // This second send is checked at once, without waiting. Its attributes carry the pictures
        // set on the accounts at the start: at(LISI_PICTURE) for the receiver and
        // at(ZHANGSAN_PICTURE) for the sender.
        EMMessage answer = EMChatManager.getInstance().getConversation("lisi").getLastMessage();
        assertEquals("10002", answer.getStringAttribute("UID_TO"));
        assertEquals(at(LISI_PICTURE), answer.getStringAttribute("URL_TO"));
        assertEquals(at(ZHANGSAN_PICTURE), answer.getStringAttribute("URL_FROM"));
    }

    /**
     * A process list holding only this app, with background importance, makes the app look
     * backgrounded when the message arrives. The message is then expected as a notification whose
     * text is lisi : 你好 and whose content intent opens ChatAllHistoryActivity.
     */
    @Test
    public void aMessageInTheBackgroundPostsANoticeThatOpensTheConversations() throws Exception {
        imLogin();
        android.app.ActivityManager.RunningAppProcessInfo app = new android.app.ActivityManager.RunningAppProcessInfo(
                org.robolectric.RuntimeEnvironment.getApplication().getPackageName(), 1, null);
        app.importance = android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf((android.app.ActivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.ACTIVITY_SERVICE)).setProcesses(java.util.Arrays.asList(app));
        EMChatManager.getInstance().receiveMessage(reply("你好"));
        settle();
        android.app.NotificationManager notices = (android.app.NotificationManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        android.app.Notification notice = shadowOf(notices).getAllNotifications().get(0);
        assertEquals("lisi : 你好", shadowOf(notice).getContentText().toString());
        assertTrue(open(shadowOf(notice.contentIntent).getSavedIntent()).get() instanceof ChatAllHistoryActivity);
    }

    /**
     * The me tab is visited once before the home tab, and then the chat message switch in
     * UserPrefs decides whether an incoming message is kept. With the switch on, the message
     * counts on the tab bar's badge and on the me tab's unread count. With it off, the second
     * message never reaches lisi's conversation, whose message count stays at 1.
     */
    @Test
    public void aMessageFromAnotherLearnerCountsOnTheBadgeOrIsDroppedWithTheSwitchOff() throws Exception {
        imLogin();
        com.obdera.chinaacc.assistant.app.entity.PageExtra.setLoggedIn(true);
        MainAct main = start(MainAct.class);
        // the me tab seen once, then the home tab showing
        main.findViewById(R.id.me).performClick();
        settle();
        main.findViewById(R.id.home_page).performClick();
        settle();

        UserPrefs.getInstance().setChatMessageSwitch(true);
        EMChatManager.getInstance().receiveMessage(reply("你好"));
        settle();
        // the tab bar's badge (the home tab's layout has a view with the same id)
        TextView badge = (TextView) ((android.view.View) main.findViewById(R.id.rg_menu).getParent())
                .findViewById(R.id.chat_msg_count);
        assertEquals("1", badge.getText().toString());
        assertEquals(1, EMChatManager.getInstance().getConversation("lisi").getUnreadMsgCount());
        // back on the me tab, its chat history holds the count
        main.findViewById(R.id.me).performClick();
        settle();
        TextView count = (TextView) main.findViewById(R.id.message_unread_count);
        assertTrue(count.isShown());
        assertEquals("1", count.getText().toString());

        UserPrefs.getInstance().setChatMessageSwitch(false);
        EMChatManager.getInstance().receiveMessage(reply("在吗"));
        settle();
        assertEquals(1, EMChatManager.getInstance().getConversation("lisi").getMsgCount());
    }

    /** zhangsan kept on the device, logged in to the chat as the app does at its start. */
    private static void imLogin() throws Exception {
        UserPrefs.getInstance().setUid("10001");
        UserPrefs.getInstance().setUserName("zhangsan");
        // The uid and name are stored before registerIm is called. The wait then holds until the
        // chat manager reports zhangsan as its current user.
        new HuanxinInit().registerIm();
        waitFor(() -> "zhangsan".equals(EMChatManager.getInstance().getCurrentUser()));
    }

    /**
     * Builds an incoming TXT message from lisi to zhangsan with the given text as its body.
     * Nothing is delivered until the result is passed to receiveMessage.
     */
    private static EMMessage reply(String text) throws Exception {
        EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.TXT, "lisi", "zhangsan");
        m.addBody(new TextMessageBody(text));
        // as the learner's app sends it
        m.setAttribute("UID_FROM", "10002");
        m.setAttribute("URL_FROM", at(LISI_PICTURE));
        return m;
    }
}
