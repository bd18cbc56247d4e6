/*
 * Checks the splash screen's first start. Online, it must fill the province, city and coin-task
 * tables from the server, then start the guide. Offline, it must still move on to the main screen
 * with those tables empty, where the home tab invites adding a textbook. Counts come from raw SQL
 * against the app's database.
 */
package com.obdera.chinaacc.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;

import org.robolectric.RuntimeEnvironment;

import com.obdera.chinaacc.assistant.app.ui.GuideActivity;
import com.obdera.chinaacc.assistant.app.ui.MainAct;
import com.obdera.chinaacc.assistant.app.ui.SelectMajorAct;
import com.obdera.chinaacc.assistant.app.ui.SplashAct;
import com.obdera.frame.db.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    /**
     * Returns the row count of a table through a raw "select count(*)" query. The table name is
     * joined into the SQL text, so only fixed table names from these tests are passed. count(*)
     * always yields one row, so moveToFirst is safe. The cursor is closed after reading.
     */
    private static int count(String table) {
        Cursor c = DatabaseManager.getInstance().getDatabase().rawQuery("select count(*) from " + table, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    @Test
    public void firstStartFetchesRegionsAndCoinTasksThenOpensGuide() throws Exception {
        final SplashAct splash = start(SplashAct.class);
        // Polls until both the city table and the coin-task table have rows, because the start
        // fills them in the background.
        waitFor(() -> count("city") > 0 && count("add_gold_type") > 0);
        // The server's seed data must arrive in full: 2 provinces, 3 cities and 3 coin-task types.
        assertEquals(2, count("province"));
        assertEquals(3, count("city"));
        assertEquals(3, count("add_gold_type"));
        Intent next = nextStarted(splash);
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void offlineStartStillMovesOnToMainWhereATextbookIsAdded() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection from the start.
        shadowOf(cm).setActiveNetworkInfo(null);
        final SplashAct splash = start(SplashAct.class);
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        MainAct main = (MainAct) open(nextStarted(splash)).get();
        // With no network the city table stays empty, yet the splash screen must still open the
        // main screen rather than wait.
        assertTrue(count("city") == 0);
        // no textbook yet: the home tab says so, and + opens the textbook choice
        draw(main, "home-no-book");
        assertOnScreen(main, R.id.no_subscribe_lay, R.id.subscribe_btn);
        main.findViewById(R.id.subscribe_btn).performClick();
        assertEquals(SelectMajorAct.class.getName(), nextStarted(main).getComponent().getClassName());
    }
}
