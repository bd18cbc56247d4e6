/*
 * Exercises knowledge-point search within the current textbook. The @Before method runs the start,
 * sets book 101 as the study profile and opens SearchPointActivity with type "0". The tests then
 * cover paged results, recent searches, the voice dialog and the home tab's record of recent
 * searches. The `search` field is shared by the helper searchFor and the tests, and one test
 * reassigns it to the search screen opened from the home tab. Recent searches are checked both on
 * screen and through PointSearchDao for type "0".
 */
package com.obdera.chinaacc.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.assistant.app.entity.Book;
import com.obdera.chinaacc.assistant.app.ui.ModelApplication;
import com.obdera.chinaacc.assistant.app.ui.SplashAct;
import com.obdera.chinaacc.assistant.search.bean.ScanPoint;
import com.obdera.chinaacc.assistant.search.history.PointSearchDao;
import com.obdera.chinaacc.assistant.search.ui.ScanPointDetailActivity;
import com.obdera.chinaacc.assistant.search.ui.SearchPointActivity;
import com.obdera.chinaacc.assistant.search.ui.SearchPointResultActivity;
import com.obdera.chinaacc.assistant.widget.xlist.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppTestBase {

    private SearchPointActivity search;

    /** After the start, the home tab's gallery has made the first seed book the current one. */
    @Before
    public void openSearch() throws Exception {
        SplashAct splash = start(SplashAct.class);
        settle();
        while (nextStarted(splash) != null) {
            // the screens the start opened
        }
        // Setting the study profile directly makes the search independent of which book the start
        // chose; results below are limited to book 101.
        Book book = new Book();
        book.setBookId("101");
        book.setBookName("会计基础");
        ((ModelApplication) RuntimeEnvironment.getApplication()).setStudyProfile(book);
        search = Robolectric.buildActivity(SearchPointActivity.class, new Intent().putExtra("type", "0")).setup().get();
    }

    /**
     * Types the text into the search box and taps the search button of whatever screen `search`
     * currently holds.
     */
    private void searchFor(String text) {
        ((EditText) search.findViewById(R.id.search_point_name)).setText(text);
        search.findViewById(R.id.search_point_btn).performClick();
    }

    private static int rows(ListView list) {
        // Counts data rows only, because list views count header and footer views in their
        // adapter. For example, an adapter of 7 with one header and one footer gives 5 rows. A
        // list with no adapter yet counts as 0.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void pointsOfTheBookAreFoundPageByPage() throws Exception {
        // A single-character query is rejected with a toast and starts no result screen, so the
        // following two-character query is the first to open results.
        searchFor("资");
        assertEquals("您搜索的知识点名称过短", toastText());
        searchFor("资产");
        waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
        SearchPointResultActivity result = Robolectric.buildActivity(SearchPointResultActivity.class, nextStarted(search)).setup().get();
        final XListView list = (XListView) result.findViewById(R.id.search_point_result_listView);
        // seven of the book's points hold the text, five a page
        assertEquals(5, rows(list));
        draw(result, "point-results");
        assertOnScreen(result, R.id.iv_head_left, R.id.tv_head_title, R.id.tv_head_right, R.id.search_point_result_listView);
        // The first data row sits just after the header views. Its importance bar must show five
        // stars and stay narrower than 240 pixels.
        android.widget.RatingBar stars = (android.widget.RatingBar) list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.point_importance_bar);
        assertEquals(5, stars.getNumStars());
        assertTrue(stars.getWidth() < 240);
        // XListView's footer is private, so reflection reaches it. Clicking it loads the next
        // page, taking the list from 5 rows to all 7.
        Field footer = XListView.class.getDeclaredField("footerView");
        footer.setAccessible(true);
        ((View) footer.get(list)).performClick();
        waitFor(() -> rows(list) == 7);
        // Only the two-character query is stored as a recent search; the rejected one-character
        // query is not.
        assertEquals(Arrays.asList("资产"), new PointSearchDao(search).loadRecentSearches("0"));
        // a row shows its teachers and opens its point
        View row = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
        assertEquals("名师指导：李老师", ((TextView) row.findViewById(R.id.fbx_teacher_name)).getText().toString().trim());
        row.performClick();
        Intent point = nextStarted(result);
        assertEquals(ScanPointDetailActivity.class.getName(), point.getComponent().getClassName());
        assertEquals("资产的确认条件", ((ScanPoint) point.getSerializableExtra("scanPoint")).getPointName());
        // nothing found: the no-data view
        searchFor("所有者权益");
        // Polls until the no-data layout is part of the search screen; findViewById returns null
        // before it is added.
        waitFor(() -> search.findViewById(R.id.feedbackLay) != null);
        draw(search, "point-search-none");
        assertOnScreen(search, R.id.search_title_left, R.id.search_point_name, R.id.search_point_btn, R.id.feedbackLay);
        assertEquals("搜索", ((TextView) search.findViewById(R.id.search_point_btn)).getText().toString());
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void lastThreeSearchesAreShownSearchedAgainAndCleared() throws Exception {
        // Four searches are made, and each started result intent is consumed so the next wait sees
        // only the following search's intent.
        for (String text : new String[] { "资产", "流动", "会计", "折旧" }) {
            searchFor(text);
            waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
            nextStarted(search);
        }
        SearchPointActivity again = Robolectric.buildActivity(SearchPointActivity.class, new Intent().putExtra("type", "0")).setup().get();
        ListView records = (ListView) again.findViewById(R.id.search_point_record_listView);
        // Only three recent searches are kept, newest first: the list holds "折旧", "会计", "流动", and
        // the oldest, "资产", is dropped.
        assertEquals(3, records.getAdapter().getCount());
        assertEquals("折旧", records.getAdapter().getItem(0));
        draw(again, "search-history");
        assertOnScreen(again, R.id.search_point_record_listView, R.id.search_clear_btn);
        // a tap searches again
        records.performItemClick(null, 2, 2);
        waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals("流动", nextStarted(again).getStringExtra("searchPointName"));
        // Clearing must both show the empty-history layout and empty the stored records for type
        // "0".
        again.findViewById(R.id.search_clear_btn).performClick();
        assertEquals(View.VISIBLE, again.findViewById(R.id.no_record_lay).getVisibility());
        assertEquals(0, new PointSearchDao(again).loadRecentSearches("0").size());
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void voiceSearchOpensListeningAndReportsNothingHeard() throws Exception {
        // The microphone button opens the voice dialog. The recognizer reports nothing, so the
        // dialog must switch to its error state with a retry image that is shown and has a height.
        search.findViewById(R.id.search_point_voice).performClick();
        final android.app.Dialog voice = ShadowDialog.getLatestDialog();
        assertTrue(voice.isShowing());
        // the recognizer stand-in hears nothing
        waitFor(() -> findByText(voice.getWindow().getDecorView(), "没有听清哦") != null);
        // the retry icon in place of the microphone, and cancel with its word
        draw(voice.getWindow().getDecorView(), "voice-dialog");
        android.view.View retry = voice.findViewById(R.id.voice_search_img_error);
        assertTrue(retry.isShown() && retry.getHeight() > 0 && ((android.widget.ImageView) retry).getDrawable() != null);
        assertEquals("取消", ((TextView) voice.findViewById(R.id.voice_cancel)).getText().toString());
        voice.findViewById(R.id.voice_cancel).performClick();
        assertTrue(!voice.isShowing());
    }

    @Test
    public void aSearchFromTheHomeTabIsAmongItsRecentActions() throws Exception {
        // Subscribing to book 101 gives the home tab a book page, which starts with the
        // empty-record layout visible.
        subscribe("101");
        org.robolectric.android.controller.ActivityController<com.obdera.chinaacc.assistant.app.ui.MainAct> home =
                openMain();
        assertEquals(View.VISIBLE, firstBookPage(home.get()).findViewById(R.id.no_record_lay).getVisibility());
        firstBookPage(home.get()).findViewById(R.id.search_point_txt).performClick();
        search = Robolectric.buildActivity(SearchPointActivity.class, nextStarted(home.get())).setup().get();
        searchFor("资产");
        waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
        nextStarted(search);
        // Takes the main screen through stop and restart, so the home tab rebuilds its record line
        // from the search just made.
        home.pause().stop().restart().start().resume();
        assertEquals("搜索：资产", ((TextView) firstBookPage(home.get()).findViewById(R.id.f_record_content_txt)).getText().toString());
        // a tap searches again
        firstBookPage(home.get()).findViewById(R.id.record_first_lay).performClick();
        waitFor(() -> shadowOf(home.get()).peekNextStartedActivity() != null);
        assertEquals("资产", nextStarted(home.get()).getStringExtra("searchPointName"));
    }

}
