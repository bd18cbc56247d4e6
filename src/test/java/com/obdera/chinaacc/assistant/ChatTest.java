package com.obdera.chinaacc.assistant;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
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
}
