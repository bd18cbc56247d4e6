/*
 * Checks how study time is counted, kept on the server and shown. The counts live in UserPrefs,
 * DayUseTimePrefs and HourTotalCountPrefs keyed by the formatted date, and tests seed them before
 * starting MainAct or HeroAdvanceAct. The tests then read the study tab's labels, its two
 * LineChartView charts, the share popup and the study circle list. Several tests log in first and
 * wait for the login's next screen, because the server sync runs only for a logged-in account.
 * Private fields of views and fragments are read through the `field` helper.
 */
package com.obdera.chinaacc.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.obdera.chinaacc.assistant.app.fragment.HeroAdvanceFragment;
import com.obdera.chinaacc.assistant.app.settings.DayUseTimePrefs;
import com.obdera.chinaacc.assistant.app.settings.HourTotalCountPrefs;
import com.obdera.chinaacc.assistant.app.settings.UserPrefs;
import com.obdera.chinaacc.assistant.app.ui.HeroAdvanceAct;
import com.obdera.chinaacc.assistant.app.ui.LoginAct;
import com.obdera.chinaacc.assistant.app.ui.MainAct;
import com.obdera.chinaacc.assistant.app.ui.StudyNewsListAct;
import com.obdera.chinaacc.assistant.app.view.SharePopup;
import com.obdera.chinaacc.assistant.widget.LineChartView;
import com.obdera.chinaacc.assistant.widget.swipemenulistview.SwipeMenuListView;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.TextMessageBody;
import com.obdera.lib.util.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class StudyTest extends AppTestBase {

    /**
     * Joins the study tab's hour and minute labels as "h:mm", the form the tests compare against,
     * such as "1:02".
     */
    private static String shownTime(MainAct main) {
        return ((TextView) main.findViewById(R.id.tv_hour_heroAdvance)).getText() + ":"
                + ((TextView) main.findViewById(R.id.tv_minute_heroAdvance)).getText();
    }

    @Test
    public void timeOnTheMainScreenIsCounted() throws Exception {
        ActivityController<MainAct> main = openMain();
        // Real time must pass, because the screen measures wall-clock time between resume and
        // pause; 2.1 seconds gives at least 2 whole seconds.
        Thread.sleep(2100);
        main.pause();
        String today = DateUtils.formatDate(new Date());
        assertTrue(UserPrefs.getInstance().getLongValue(today) >= 2);
        // counted once in the total
        assertTrue(UserPrefs.getInstance().getTotalUseTime() >= 2 && UserPrefs.getInstance().getTotalUseTime() < 4);
        assertTrue(UserPrefs.getInstance().getLongestRecord() >= 2);
        assertTrue(UserPrefs.getInstance().getLastStudyTime() >= 2);
    }

    @Test
    public void aScreenCountsEachVisitOnlyWhileLoggedIn() throws Exception {
        ActivityController<com.obdera.chinaacc.assistant.app.ui.FeedbackActivity> out = Robolectric.buildActivity(
                com.obdera.chinaacc.assistant.app.ui.FeedbackActivity.class).setup();
        // This visit happens before any login, so the last-study time must remain 0 afterwards.
        Thread.sleep(1100);
        out.pause();
        assertEquals(0, UserPrefs.getInstance().getLastStudyTime());
        final LoginAct login = login("zhangsan", "abc123");
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        settle();
        long before = UserPrefs.getInstance().getLastStudyTime();
        // The screen is built and paused at once, so that visit adds almost nothing before the 2.1
        // second wait.
        ActivityController<com.obdera.chinaacc.assistant.app.ui.FeedbackActivity> screen = Robolectric.buildActivity(
                com.obdera.chinaacc.assistant.app.ui.FeedbackActivity.class).setup().pause();
        // away for two seconds, then a short second visit
        Thread.sleep(2100);
        // The time spent paused and the short visit after the resume must leave the last-study
        // time exactly where it was after the login.
        screen.resume().pause();
        assertEquals(before, UserPrefs.getInstance().getLastStudyTime());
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
        draw(main, "study-tab");
        assertOnScreen(main, R.id.tv_head_title, R.id.iv_head_right, R.id.iv_head_right2, R.id.tv_days_heroAdvance,
                R.id.tv_longest_heroAdvance, R.id.tv_totalTime_heroAdvance);
        waitFor(() -> server.account("zhangsan").getJSONObject("study").optLong("todayStudyTime") == 3725);
        // on a device that counted nothing, the tab shows the server's figures
        UserPrefs.getInstance().setLongValue(today, 0);
        final MainAct again = start(MainAct.class);
        again.findViewById(R.id.xue_ba).performClick();
        settle();
        waitFor(() -> "1:02".equals(shownTime(again)));
    }

    @Test
    public void olderStudyScreenShowsTheSameFigures() throws Exception {
        final LoginAct login = login("zhangsan", "abc123");
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        settle();
        UserPrefs.getInstance().setLongValue(DateUtils.formatDate(new Date()), 3725);
        final HeroAdvanceAct hero = start(HeroAdvanceAct.class);
        // kept by the server's sync, then read back and shown
        waitFor(() -> server.account("zhangsan").getJSONObject("study").optLong("todayStudyTime") == 3725);
        settle();
        // The older screen shows hours and minutes in separate labels, with the minutes
        // zero-padded: 3725 seconds gives "1" and "02".
        assertEquals("1", ((TextView) hero.findViewById(R.id.tv_hour_heroAdvance)).getText().toString());
        assertEquals("02", ((TextView) hero.findViewById(R.id.tv_minute_heroAdvance)).getText().toString());
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void chartsAreDrawnFromTheFiguresTheServerKeeps() throws Exception {
        final LoginAct login = login("zhangsan", "abc123");
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        settle();
        // Today's daily duration is seeded as 62, which must end up as the last point of the day
        // chart and as the server's first studyDays entry.
        DayUseTimePrefs.getInstance().putValue(DateUtils.formatDate(new Date()), "62");
        // yesterday at an hour that is not this one
        final int hour = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 12) % 24;
        // The key is yesterday's formatted date, found by subtracting 86,400,000 ms (one day),
        // plus the hour as two digits, as in "<date> 03".
        HourTotalCountPrefs.getInstance().markHour(DateUtils.formatDate(new Date(System.currentTimeMillis() - 86400000L))
                + String.format(" %02d", hour));
        final MainAct main = start(MainAct.class);
        main.findViewById(R.id.xue_ba).performClick();
        settle();
        final LineChartView chart = (LineChartView) main.findViewById(R.id.duration_chart);
        final LineChartView hours = (LineChartView) main.findViewById(R.id.times_chart);
        // today is the day chart's last day
        waitFor(() -> ((int[]) field(LineChartView.class, "minutesPerDayArr").get(chart))[6] == 62);
        // The hour chart is indexed by hour of day, so yesterday's single mark must appear as a 1
        // at the chosen hour.
        waitFor(() -> ((int[]) field(LineChartView.class, "hourValues").get(hours))[hour] == 1);
        assertEquals("62", server.account("zhangsan").getJSONArray("studyDays").getJSONObject(0).getString("studyTime"));
        draw(main, "study-tab");
        assertEquals("每小时学习次数", field(LineChartView.class, "title").get(hours));
        assertEquals("每日学习时长", field(LineChartView.class, "title").get(chart));
        assertOnScreen(main, R.id.times_chart, R.id.duration_chart);
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void studyIsSharedWithTodaysTime() throws Exception {
        final LoginAct login = login("zhangsan", "abc123");
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        settle();
        UserPrefs.getInstance().setLongValue(DateUtils.formatDate(new Date()), 3725);
        final MainAct main = start(MainAct.class);
        main.findViewById(R.id.xue_ba).performClick();
        settle();
        main.findViewById(R.id.iv_head_right).performClick();
        HeroAdvanceFragment tab = (HeroAdvanceFragment) main.getSupportFragmentManager().findFragmentById(R.id.id_content);
        // The share button creates the popup inside the fragment, so it is read from the
        // fragment's private sharePopup field once the click has run.
        final SharePopup popup = (SharePopup) field(HeroAdvanceFragment.class, "sharePopup").get(tab);
        waitFor(() -> popup.isShowing());
        // The popup keeps its figures as strings without padding: 3725 seconds gives hours "1" and
        // minutes "2".
        assertEquals("1", field(SharePopup.class, "hours").get(popup));
        assertEquals("2", field(SharePopup.class, "minutes").get(popup));
        draw(popup.getContentView(), "share");
        for (int id : new int[] { R.id.weixin_share, R.id.friend_share, R.id.cancel_btn }) {
            android.view.View v = popup.getContentView().findViewById(id);
            // Each share button must be laid out with a size, and its bottom edge must be at most
            // 800 pixels.
            assertTrue(v.getWidth() > 0 && v.getHeight() > 0 && v.getBottom() <= 800);
        }
        // the WeChat stand-in is not installed
        popup.getContentView().findViewById(R.id.weixin_share).performClick();
        assertEquals("抱歉，您未安装微信应用，不能分享到微信好友", toastText());
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void circleListsLearnersPageByPageAndCheersOneOn() throws Exception {
        login("zhangsan", "abc123");
        waitFor(() -> "zhangsan".equals(EMChatManager.getInstance().getCurrentUser()));
        settle();
        // 25 minutes studied, and more than an hour away since: the next start reports them
        UserPrefs.getInstance().setLastStudyTime(1500);
        UserPrefs.getInstance().setResumePause(System.currentTimeMillis() - 2 * 3600 * 1000);
        final MainAct main = start(MainAct.class);
        main.findViewById(R.id.xue_ba).performClick();
        settle();
        main.findViewById(R.id.iv_head_right2).performClick();
        StudyNewsListAct circle = (StudyNewsListAct) open(nextStarted(main)).get();
        final SwipeMenuListView list = (SwipeMenuListView) circle.findViewById(R.id.news_list);
        // Counts learner rows without the list's header and footer views; an adapter not yet set
        // counts as 0.
        Callable<Integer> rows = () -> list.getAdapter() == null ? 0
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
        waitFor(() -> rows.call() == 10);
        draw(circle, "study-circle");
        assertOnScreen(circle, R.id.iv_head_left, R.id.tv_head_title, R.id.news_list);
        assertEquals("这次我学习了25分钟", ((TextView) list.getAdapter().getView(list.getHeaderViewsCount(), null, list)
                .findViewById(R.id.user_study_time)).getText().toString());
        circle.onLoadMore();
        // The first page holds 10 rows and loading more adds 3, for 13 in all.
        waitFor(() -> rows.call() == 13);
        // a pull-down refresh keeps one row per learner
        circle.onRefresh();
        settle();
        assertEquals(10, (int) rows.call());
        // loading past the last learner closes the wait
        circle.onLoadMore();
        waitFor(() -> rows.call() == 13);
        // Loading past the last page shows a wait dialog, which must close even though no more
        // rows come.
        circle.onLoadMore();
        final android.app.Dialog wait = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        waitFor(() -> !wait.isShowing());
        SwipeMenuListView.OnMenuItemClickListener menu = (SwipeMenuListView.OnMenuItemClickListener)
                field(SwipeMenuListView.class, "menuItemClickListener").get(list);
        // The same menu action is sent for row 0 and then row 1. Row 0 is the user's own entry and
        // must be refused with a toast.
        menu.onMenuItemClick(0, null, 1);
        assertEquals("不能和自己聊天", toastText());
        // "加油" to the next learner
        menu.onMenuItemClick(1, null, 1);
        waitFor(() -> EMChatManager.getInstance().getConversation("lisi").getMsgCount() == 1);
        assertEquals("厉害，一起加油吧！", ((TextMessageBody) EMChatManager.getInstance().getConversation("lisi")
                .getLastMessage().getBody()).getMessage());
        // the send's report comes in before the next test
        settle();
    }

    /**
     * Looks up a field declared by exactly the given class, including private ones, and makes it
     * readable. getDeclaredField does not search superclasses, so the type passed must be the
     * class that declares the field.
     */
    private static Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
