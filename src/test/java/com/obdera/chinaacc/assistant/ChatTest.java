package com.obdera.chinaacc.assistant;

import static org.junit.Assert.assertEquals;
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

    @Test
    public void imAccountLogsInThenAMessageIsSentAndListed() throws Exception {
        UserPrefs.getInstance().setUid("10001");
        UserPrefs.getInstance().setUserName("zhangsan");
        new HuanxinInit().registerIm();
        waitFor(() -> "zhangsan".equals(EMChatManager.getInstance().getCurrentUser()));

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent()
                .putExtra("userId", "lisi").putExtra("userName", "李四")).setup().get();
        assertEquals("lisi", ChatActivity.currentInstance.getChatId());
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("一起加油");
        chat.findViewById(R.id.btn_send).performClick();
        final ListView messages = (ListView) chat.findViewById(R.id.list);
        waitFor(() -> messages.getAdapter().getCount() == 1);

        ChatAllHistoryActivity history = start(ChatAllHistoryActivity.class);
        ListView list = (ListView) history.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("一起加油", ((TextView) row.findViewById(R.id.message)).getText().toString());
        list.performItemClick(row, 0, 0);
        assertEquals("lisi", nextStarted(history).getStringExtra("userId"));
    }

    @Test
    public void aMessageFromAnotherLearnerCountsOnTheBadgeOrIsDroppedWithTheSwitchOff() throws Exception {
        UserPrefs.getInstance().setUid("10001");
        UserPrefs.getInstance().setUserName("zhangsan");
        new HuanxinInit().registerIm();
        waitFor(() -> "zhangsan".equals(EMChatManager.getInstance().getCurrentUser()));
        com.obdera.chinaacc.assistant.app.entity.PageExtra.setLoggedIn(true);
        MainAct main = start(MainAct.class);

        UserPrefs.getInstance().setChatMessageSwitch(true);
        EMChatManager.getInstance().receiveMessage(reply("你好"));
        settle();
        // the tab bar's badge (the home tab's layout has a view with the same id)
        TextView badge = (TextView) ((android.view.View) main.findViewById(R.id.rg_menu).getParent())
                .findViewById(R.id.chat_msg_count);
        assertEquals("1", badge.getText().toString());
        assertEquals(1, EMChatManager.getInstance().getConversation("lisi").getUnreadMsgCount());

        UserPrefs.getInstance().setChatMessageSwitch(false);
        EMChatManager.getInstance().receiveMessage(reply("在吗"));
        settle();
        assertEquals(1, EMChatManager.getInstance().getConversation("lisi").getMsgCount());
    }

    private static EMMessage reply(String text) {
        EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.TXT, "lisi", "zhangsan");
        m.addBody(new TextMessageBody(text));
        return m;
    }
}
