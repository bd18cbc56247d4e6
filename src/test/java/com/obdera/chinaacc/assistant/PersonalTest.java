package com.obdera.chinaacc.assistant;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.obdera.chinaacc.assistant.app.dao.LocalDataDao;
import com.obdera.chinaacc.assistant.app.ui.CreditsBoxAct;
import com.obdera.chinaacc.assistant.app.ui.SplashAct;
import com.obdera.chinaacc.assistant.jpush.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PersonalTest extends AppTestBase {

    @Test
    public void coinsBoxListsTheCoinTasksAndOpensTheExchange() throws Exception {
        // the start saves the coin tasks the server lists
        start(SplashAct.class);
        waitFor(() -> new LocalDataDao().getAllGoldTasks() != null && new LocalDataDao().getAllGoldTasks().size() == 3);
        CreditsBoxAct box = start(CreditsBoxAct.class);
        ListView list = (ListView) box.findViewById(R.id.task_list);
        assertEquals(3, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
        box.findViewById(R.id.tv_head_right).performClick();
        Intent exchange = nextStarted(box);
        assertEquals(WebActivity.class.getName(), exchange.getComponent().getClassName());
        assertEquals("http://localhost:18080/share/credits", exchange.getStringExtra("Url"));
    }
}
