/*
 * Follows user paths between screens, checking that each login or tap lands on the right next
 * screen with the right state. A login started from the study tab must return to the same main
 * screen with that tab still checked. A login after a refused automatic login must open the main
 * screen with select "1". Further tests open the chat history from the me tab and send a point
 * search's ask through the login to the ask screen.
 */
package com.obdera.chinaacc.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.obdera.chinaacc.assistant.app.entity.PageExtra;
import com.obdera.chinaacc.assistant.app.settings.UserPrefs;
import com.obdera.chinaacc.assistant.app.ui.LoginAct;
import com.obdera.chinaacc.assistant.app.ui.MainAct;
import com.obdera.chinaacc.assistant.app.ui.SplashAct;
import com.obdera.chinaacc.assistant.huanxin.ui.ChatAllHistoryActivity;
import com.obdera.chinaacc.assistant.search.ui.ScanFaqAskActivity;
import com.obdera.chinaacc.assistant.search.ui.SearchPointActivity;

/** Screens opened as a user opens them, each intent resolved through the manifest. */
@RunWith(RobolectricTestRunner.class)
public class RoutesTest extends AppTestBase {

    @Test
    public void aLoginFromTheStudyTabComesBackToTheStudyTab() throws Exception {
        ActivityController<MainAct> main = openMain();
        main.get().findViewById(R.id.xue_ba).performClick();
        // Tapping the study tab while logged out must start the login. logInOn opens that intent
        // and completes the login with the given credentials.
        LoginAct login = logInOn(nextStarted(main.get()), "zhangsan", "abc123");
        // assertSame requires open to hand back the very controller opened above. The login must
        // route back to the existing main screen, not start a new one.
        assertSame(main, open(nextStarted(login)));
        assertTrue(((RadioButton) main.get().findViewById(R.id.xue_ba)).isChecked());
        assertTrue(main.get().findViewById(R.id.tv_hour_heroAdvance).isShown());
    }

    @Test
    public void aLoginAfterARefusedAutoLoginOpensHome() throws Exception {
        // A first successful login stores the account on the device. The first-start flag and the
        // logged-in flag are then cleared, so the splash screen sees a returning user who must log
        // in automatically.
        LoginAct first = logInOn(new Intent(RuntimeEnvironment.getApplication(), LoginAct.class), "zhangsan", "abc123");
        nextStarted(first);
        UserPrefs.getInstance().setAppFirstStart(false);
        PageExtra.setLoggedIn(false);
        org.json.JSONObject account = server.account("zhangsan");
        // Changing the server password makes the stored credentials wrong, so the splash screen's
        // automatic login is refused and it falls back to the login screen.
        account.put("password", "new456");
        try {
            final SplashAct splash = start(SplashAct.class);
            waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
            LoginAct login = logInOn(nextStarted(splash), "zhangsan", "new456");
            Intent home = nextStarted(login);
            // The login that follows must open the main screen with select set to "1" and leave
            // the user logged in.
            assertEquals("1", home.getStringExtra("select"));
            assertTrue(open(home).get() instanceof MainAct);
            assertTrue(PageExtra.isLoggedIn());
        } finally {
            // Restores the original password, because the other tests log in with abc123.
            account.put("password", "abc123");
        }
    }

    @Test
    public void theMeTabsChatHistoryOpens() throws Exception {
        startAndLogIn("zhangsan");
        MainAct main = openMain().get();
        main.findViewById(R.id.me).performClick();
        settle();
        main.findViewById(R.id.ll_message).performClick();
        assertTrue(open(nextStarted(main)).get() instanceof ChatAllHistoryActivity);
    }

    @Test
    public void aPointSearchsAskLogsInFirstThenOpensTheAskScreen() throws Exception {
        SplashAct splash = start(SplashAct.class);
        settle();
        while (nextStarted(splash) != null) {
            // the screens the start opened
        }
        // A textbook must be chosen before the search, because the ask screen quotes the current
        // book's name, checked at the end.
        chooseTextbook(0);
        SearchPointActivity search = (SearchPointActivity) open(
                new Intent(RuntimeEnvironment.getApplication(), SearchPointActivity.class).putExtra("type", "0")).get();
        ((EditText) search.findViewById(R.id.search_point_name)).setText("资产");
        search.findViewById(R.id.search_point_btn).performClick();
        waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
        Activity result = open(nextStarted(search)).get();
        result.findViewById(R.id.tv_head_right).performClick();
        LoginAct login = logInOn(nextStarted(result), "zhangsan", "abc123");
        // After the login the user must land directly on the ask screen, and it must stay open
        // rather than finish at once.
        ScanFaqAskActivity ask = (ScanFaqAskActivity) open(nextStarted(login)).get();
        assertFalse(ask.isFinishing());
        assertEquals("会计基础", ((TextView) ask.findViewById(R.id.faq_quote)).getText().toString());
    }
}
