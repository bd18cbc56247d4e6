package com.obdera.chinaacc.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.obdera.chinaacc.assistant.app.ui.AboutAct;
import com.obdera.chinaacc.assistant.app.ui.FeedbackActivity;
import com.obdera.chinaacc.assistant.app.ui.SettingAct;
import com.obdera.chinaacc.assistant.jpush.JPushHistoryContentProvider;
import com.obdera.chinaacc.assistant.jpush.MsgActivity;
import com.obdera.frame.jpush.history.HistoryFragment;
import com.obdera.frame.jpush.update.DownLoadDailog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestBase {

    @Test
    public void feedbackIsSentAndTooShortTextRefused() throws Exception {
        FeedbackActivity feedback = start(FeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.ideaEditText)).setText("太短");
        feedback.findViewById(R.id.confirm_btn).performClick();
        assertEquals("反馈内容不能少于6个字", toastText());
        final int before = server.data.has("feedback") ? server.data.getJSONArray("feedback").length() : 0;
        ((EditText) feedback.findViewById(R.id.ideaEditText)).setText("希望增加更多练习题目");
        ((EditText) feedback.findViewById(R.id.phoneEditText)).setText("13800000001");
        feedback.findViewById(R.id.confirm_btn).performClick();
        waitFor(() -> server.data.has("feedback") && server.data.getJSONArray("feedback").length() == before + 1);
        org.json.JSONObject sent = server.data.getJSONArray("feedback").getJSONObject(before);
        assertEquals("希望增加更多练习题目", sent.getString("content"));
        assertEquals("13800000001", sent.getString("email"));
    }

    @Test
    public void newerVersionOnTheServerOpensTheUpdatePrompt() throws Exception {
        final SettingAct settings = start(SettingAct.class);
        settings.findViewById(R.id.check_update).performClick();
        waitFor(() -> org.robolectric.Shadows.shadowOf(settings).peekNextStartedActivity() != null);
        Intent prompt = nextStarted(settings);
        assertEquals(DownLoadDailog.class.getName(), prompt.getComponent().getClassName());
        assertEquals("http://localhost:18080/files/chinaacc-2.0.apk", prompt.getStringExtra("NOTIFICATION_URI"));
    }

    @Test
    public void pushMessagesAreListedDeletedAndExecuted() throws Exception {
        for (String[] m : new String[][] { { "1", "第一条", "url", "http://localhost:18080/share/app" }, { "2", "第二条", "url", "http://localhost:18080/share/credits" } }) {
            ContentValues v = new ContentValues();
            v.put("msg_id", m[0]);
            v.put("title", m[1]);
            v.put("message", m[1]);
            v.put("action", m[2]);
            v.put("data", m[3]);
            v.put("state", 0);
            v.put("date", System.currentTimeMillis() + Integer.parseInt(m[0]));
            RuntimeEnvironment.getApplication().getContentResolver().insert(JPushHistoryContentProvider.historyUri, v);
        }
        MsgActivity msg = start(MsgActivity.class);
        settle();
        HistoryFragment history = (HistoryFragment) msg.getSupportFragmentManager().findFragmentById(R.id.container);
        final ListView list = history.getListView();
        // the header layout is row 0; newest first
        waitFor(() -> list.getAdapter().getCount() == 4);
        assertTrue(history.deleteItem(1));
        waitFor(() -> list.getAdapter().getCount() == 3);
        history.executeAction(1);
        Intent web = nextStarted(msg);
        assertEquals("http://localhost:18080/share/app", web.getDataString());
    }

    @Test
    public void aboutShowsTheVersion() {
        AboutAct about = start(AboutAct.class);
        assertTrue(((android.widget.TextView) about.findViewById(R.id.app_name)).getText().toString().contains("1.0"));
    }
}
