package com.obdera.chinaacc.assistant;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.obdera.chinaacc.assistant.app.settings.UserPrefs;
import com.obdera.chinaacc.assistant.app.ui.LoginAct;
import com.obdera.chinaacc.assistant.app.ui.MainAct;
import com.obdera.lib.util.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class StudyTest extends AppTestBase {

    private static String shownTime(MainAct main) {
        return ((TextView) main.findViewById(R.id.tv_hour_heroAdvance)).getText() + ":"
                + ((TextView) main.findViewById(R.id.tv_minute_heroAdvance)).getText();
    }

    @Test
    public void studyTabShowsTodaysTimeKeptByTheServer() throws Exception {
        final LoginAct login = login("zhangsan", "abc123");
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        settle();
        String today = DateUtils.formatDate(new Date());
        // an hour and two minutes counted today
        UserPrefs.getInstance().setLongValue(today, 3725);
        final MainAct main = start(MainAct.class);
        main.findViewById(R.id.xue_ba).performClick();
        settle();
        assertEquals("1:02", shownTime(main));
        waitFor(() -> server.account("zhangsan").getJSONObject("study").optLong("todayStudyTime") == 3725);
        // on a device that counted nothing, the tab shows the server's figures
        UserPrefs.getInstance().setLongValue(today, 0);
        final MainAct again = start(MainAct.class);
        again.findViewById(R.id.xue_ba).performClick();
        settle();
        waitFor(() -> "1:02".equals(shownTime(again)));
    }
}
