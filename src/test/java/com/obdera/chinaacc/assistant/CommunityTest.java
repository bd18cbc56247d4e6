/*
 * Exercises the community question tab and its related screens under Robolectric, using
 * AppTestBase's fake server, whose JSON data some tests edit or read. Most tests reach the tab
 * through chooseChapter, which runs the splash start, opens the main screen and picks a major,
 * course and chapter through pickChapter. The question list is then read with questions and rows.
 * Flows that ask a question record the server's faq count first and pass it to dropAskedAfter in a
 * finally block. Results of screens started for a result are handed back by hand with
 * receiveResult, and private controller state is reached with getField.
 */
package com.obdera.chinaacc.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.obdera.chinaacc.assistant.app.ui.LoginAct;
import com.obdera.chinaacc.assistant.faqbbs.model.FaqItem;
import com.obdera.chinaacc.assistant.app.ui.MainAct;
import com.obdera.chinaacc.assistant.faqbbs.ui.ChapterListAct;
import com.obdera.chinaacc.assistant.faqbbs.ui.FaqBbsListAct;
import com.obdera.chinaacc.assistant.faqbbs.ui.FaqHistoryListAct;
import com.obdera.chinaacc.assistant.faqbbs.ui.FaqListController;
import com.obdera.chinaacc.assistant.search.ui.SearchPointActivity;
import com.obdera.chinaacc.assistant.faqbbs.ui.FiltrationAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class CommunityTest extends AppTestBase {

    /**
     * Counts only data rows, leaving out header and footer views, and gives 0 while the list or
     * its adapter is still null, so waitFor conditions can poll it before the screen has loaded.
     * For example, a list with one header, ten questions and one footer has an adapter count of 12
     * and gives 10.
     */
    private static int rows(ListView list) {
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** From the launcher's main screen: tab 2 with no filter opens the filter; a major, course and chapter are chosen. */
    private ActivityController<MainAct> chooseChapter(int chapter) throws Exception {
        com.obdera.chinaacc.assistant.app.ui.SplashAct splash = start(com.obdera.chinaacc.assistant.app.ui.SplashAct.class);
        settle();
        // nextStarted is called until it returns null, draining every activity the splash started.
        // After that, the next intent read from main is the filter the tab opens.
        while (nextStarted(splash) != null) {
            // the screens the start opened
        }
        ActivityController<MainAct> main = openMain();
        main.get().findViewById(R.id.faq_community).performClick();
        // A count of 3 is the 全部章节 entry plus the first course's two chapters, so the chapter
        // positions callers pass here are 1 or 2.
        pickChapter(nextStarted(main.get()), 0, chapter, 3);
        return main;
    }

    /** In the filter: the first major, then its course and the course's chapter, whose list holds the given count. */
    private void pickChapter(Intent toFilter, int course, int chapter, int chapters) throws Exception {
        FiltrationAct filter = (FiltrationAct) open(toFilter).get();
        final ExpandableListView majors = (ExpandableListView) filter.findViewById(R.id.major_list);
        // The filter loads its majors from the server, so the test waits for two groups. It then
        // clicks group 0 to expand it and waits for that group's two courses.
        waitFor(() -> majors.getExpandableListAdapter() != null && majors.getExpandableListAdapter().getGroupCount() == 2);
        majors.performItemClick(null, 0, 0);
        waitFor(() -> majors.getExpandableListAdapter().getChildrenCount(0) == 2);
        draw(filter, "filter");
        assertOnScreen(filter, R.id.iv_head_left, R.id.tv_head_title, R.id.major_list);
        // A child click needs both the child's view and its flat list position, which
        // getPackedPositionForChild and getFlatListPosition produce from group 0 and the course
        // index. For example, course 1 in the expanded first group sits at flat position 2, after
        // the group row at 0 and course 0 at 1.
        majors.performItemClick(majors.getExpandableListAdapter().getChildView(0, course, false, null, majors),
                majors.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, course)), 0);
        // The filter starts the chapter screen for a result, and that pending intent is opened
        // here as a new activity.
        ChapterListAct chapterList = (ChapterListAct) open(shadowOf(filter).getNextStartedActivityForResult().intent).get();
        final ListView list = (ListView) chapterList.findViewById(R.id.lv_chapter);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == chapters);
        draw(chapterList, "chapters");
        assertOnScreen(chapterList, R.id.iv_head_left, R.id.tv_head_title, R.id.lv_chapter);
        assertEquals("全部章节", ((android.widget.TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.sp_textView)).getText().toString());
        // The chapter row is clicked by position, with no view. The activity the chapter screen
        // then starts for a result is opened as well.
        list.performItemClick(null, chapter, chapter);
        open(shadowOf(chapterList).getNextStartedActivityForResult().intent);
    }

    /**
     * Switching from a chapter with questions to one without, and back again, checks that the tab
     * toggles between the no_faq_ask view and the question list. The second course's chapter
     * screen has two entries, 全部章节 and one chapter, so chapter 1 is its only chapter.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aChapterWithoutQuestionsShowsTheAskViewAndOneWithQuestionsItsRows() throws Exception {
        final MainAct main = chooseChapter(2).get();
        waitFor(() -> rows(questions(main)) == 10);
        // the second course's chapter has none
        main.findViewById(R.id.ll_filtration).performClick();
        pickChapter(shadowOf(main).getNextStartedActivityForResult().intent, 1, 1, 2);
        waitFor(() -> main.findViewById(R.id.no_faq_ask) != null && main.findViewById(R.id.no_faq_ask).isShown());
        assertTrue(!questions(main).isShown());
        main.findViewById(R.id.ll_filtration).performClick();
        pickChapter(shadowOf(main).getNextStartedActivityForResult().intent, 0, 2, 3);
        waitFor(() -> rows(questions(main)) == 10 && questions(main).isShown());
        assertTrue(!main.findViewById(R.id.no_faq_ask).isShown());
    }

    /**
     * Before the tab loads, every communityFaqs entry on the server gets four picture tags in its
     * content. The first data row's ll_pic container is then expected to hold two child views.
     */
    @Test
    public void theTabListsTheChosenTextbooksQuestions() throws Exception {
        // a question with four pictures shows them in two rows
        String picture = "<img src=\"" + at("/upload/seed/20001.png") + "\"/>";
        org.json.JSONArray faqs = server.data.getJSONArray("communityFaqs");
        for (int i = 0; i < faqs.length(); i++) {
            faqs.getJSONObject(i).put("content", "四张图" + picture + picture + picture + picture);
        }
        final MainAct main = chooseTextbook(0);
        main.findViewById(R.id.faq_community).performClick();
        waitFor(() -> rows(questions(main)) == 10);
        ListView list = questions(main);
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals(2, ((android.view.ViewGroup) row.findViewById(R.id.ll_pic)).getChildCount());
    }

    /**
     * Asking from an empty chapter requires a login first. The no_faq_ask tap starts the login for
     * the tab's result, and after logInForTheTab the tab starts the ask screen opened here. The
     * book is changed to the popup's second entry, and the question is expected to go out with
     * productID 102. Its faqID must then come first among FaqDao's recent questions for 1, queried
     * with the FaqListAct as context.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void anAskFromAnEmptyChapterLogsInFirstThenIsSentOnTheChangedBookAndListed() throws Exception {
        // two textbooks, to change between
        final MainAct main = chooseTextbook(0, 1);
        main.findViewById(R.id.faq_community).performClick();
        waitFor(() -> rows(questions(main)) == 10);
        main.findViewById(R.id.ll_filtration).performClick();
        pickChapter(shadowOf(main).getNextStartedActivityForResult().intent, 1, 1, 2);
        waitFor(() -> main.findViewById(R.id.no_faq_ask) != null && main.findViewById(R.id.no_faq_ask).isShown());
        main.findViewById(R.id.no_faq_ask).performClick();
        logInForTheTab(main);
        // The server's faq count is taken before anything is asked, so the finally block can pass
        // it to dropAskedAfter even when an assertion fails midway.
        final int asked = server.data.getJSONArray("faqs").length();
        try {
            android.app.Activity ask = open(shadowOf(main).getNextStartedActivityForResult().intent).get();
            draw(ask, "ask");
            assertOnScreen(ask, R.id.iv_head_left, R.id.tv_head_title, R.id.tv_head_right, R.id.ask_change_book, R.id.ask_selected_book,
                    R.id.ask_open_close, R.id.faq_type, R.id.faq_quote, R.id.ask_content, R.id.insert_pic);
            // the book changed to the second one
            ask.findViewById(R.id.ask_change_book).performClick();
            // The book choice appears in a popup, which is found as the application's latest popup
            // window rather than among the ask screen's views.
            android.widget.PopupWindow books = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            ListView choice = (ListView) books.getContentView().findViewById(R.id.selectsub_book_list);
            draw(books.getContentView(), "ask-books");
            assertEquals("财经法规与会计职业道德", findByText(books.getContentView(), "财经法规与会计职业道德").getText().toString());
            choice.performItemClick(null, 1, 1);
            assertEquals("财经法规与会计职业道德", ((TextView) ask.findViewById(R.id.ask_selected_book)).getText().toString());
            final org.json.JSONObject sent = ask(ask, "借贷记账法怎么记？");
            assertEquals("102", sent.getString("productID"));
            // among my questions
            final com.obdera.chinaacc.assistant.faq.ui.FaqListAct mine = start(com.obdera.chinaacc.assistant.faq.ui.FaqListAct.class);
            waitFor(() -> new com.obdera.chinaacc.assistant.faq.data.FaqDao(mine).findRecent("1") != null
                    && sent.getString("faqID").equals(new com.obdera.chinaacc.assistant.faq.data.FaqDao(mine).findRecent("1").get(0).getFaqId()));
        } finally {
            dropAskedAfter(asked);
        }
    }

    /** The login the tab started for its result, made, and its result handed back to the tab. */
    private static void logInForTheTab(MainAct main) throws Exception {
        org.robolectric.shadows.ShadowActivity.IntentForResult toLogin = shadowOf(main).getNextStartedActivityForResult();
        final LoginAct login = logInOn(toLogin.intent, "zhangsan", "abc123");
        waitFor(login::isFinishing);
        // Robolectric does not route the login's result to the tab by itself, so the result is
        // delivered here with a null data intent.
        shadowOf(main).receiveResult(toLogin.intent, shadowOf(login).getResultCode(), null);
    }

    /**
     * findViewById returns null until the tab's layout holds this list, which is why rows checks
     * for null.
     */
    private static ListView questions(MainAct main) {
        return (ListView) main.findViewById(R.id.scan_faq_list);
    }

    /**
     * A chapter's questions arrive ten at a time: settling after the first page still leaves ten
     * rows, and onLoadMore adds two more to reach twelve. In between, row taps are checked. The
     * answer panel opens, the asker's photo opens FriendsInfoAct showing the server's city, and a
     * follow-up sent after logging in carries its row's topic: 8012 for the first row and 8011 for
     * the next.
     */
    @Test
    public void theChosenChaptersQuestionsComeTenAtATime() throws Exception {
        final MainAct main = chooseChapter(2).get();
        waitFor(() -> rows(questions(main)) == 10);
        settle();
        assertEquals(10, rows(questions(main)));
        // the chosen chapter's newest question first
        assertEquals("6012", ((com.obdera.chinaacc.assistant.faqbbs.model.FaqItem) questions(main).getAdapter().getItem(1)).getFaqId());
        // a tap opens the answer; the asker's picture opens the asker; a follow-up needs a login first
        ListView list = questions(main);
        View row = list.getAdapter().getView(1, null, list);
        list.performItemClick(row, 1, 1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_scan_faq_answer_ll).getVisibility());
        row.findViewById(R.id.item_scan_faq_answer_photo).performClick();
        com.obdera.chinaacc.assistant.app.ui.FriendsInfoAct author = (com.obdera.chinaacc.assistant.app.ui.FriendsInfoAct) open(nextStarted(main)).get();
        waitFor(() -> "北京 东城区".equals(((android.widget.TextView) author.findViewById(R.id.tv_city)).getText().toString()));
        row.findViewById(R.id.item_scan_faq_again_ask).performClick();
        // after the login the tab goes on to the ask screen
        logInForTheTab(main);
        // each follow-up is kept under its row's topic
        final int asked = server.data.getJSONArray("faqs").length();
        try {
            assertEquals("8012", ask(open(shadowOf(main).getNextStartedActivityForResult().intent).get(), "还有别的方法吗？").getString("topicID"));
            list.getAdapter().getView(2, null, list).findViewById(R.id.item_scan_faq_again_ask).performClick();
            assertEquals("8011", ask(open(shadowOf(main).getNextStartedActivityForResult().intent).get(), "这里怎么理解？").getString("topicID"));
        } finally {
            dropAskedAfter(asked);
        }
        // The controller sits two private fields deep, main.faqFragment and then its faqBbsView.
        // getField reaches it so paging can be triggered directly.
        FaqListController controller = (FaqListController) getField(main, "faqFragment", "faqBbsView");
        controller.onLoadMore();
        waitFor(() -> rows(questions(main)) == 12);
    }

    /**
     * Login runs first, and the wait holds until the login screen has started its next activity.
     * The history screen is then built from an intent carrying the topic under the key tipicID,
     * plus chapter 2. Topic 8001 lists three questions, and a follow-up's title ends with the
     * asked row's faqId. Topic 9999 has no questions and shows the no_faq_ask view.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aTopicsHistoryListsItsQuestionsAndAnEmptyOneShowsEmpty() throws Exception {
        final LoginAct login = login("zhangsan", "abc123");
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        final FaqHistoryListAct history = Robolectric.buildActivity(FaqHistoryListAct.class,
                new Intent().putExtra("tipicID", "8001").putExtra("chapterNum", "2")).setup().get();
        waitFor(() -> rows((ListView) history.findViewById(R.id.scan_faq_list)) == 3);
        ListView list = (ListView) history.findViewById(R.id.scan_faq_list);
        draw(history, "topic-history");
        assertOnScreen(history, R.id.iv_head_left, R.id.tv_head_title, R.id.scan_faq_list);
        // a follow-up on a row names the row's question
        FaqItem first = (FaqItem) list.getAdapter().getItem(list.getHeaderViewsCount());
        // getChildAt reads the laid-out row views, so the child at the header count is the view
        // for the first question read just above.
        list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.item_scan_faq_again_ask).performClick();
        final int asked = server.data.getJSONArray("faqs").length();
        try {
            assertEquals("教材助手-社区追问-针对" + first.getFaqId(),
                    ask(open(shadowOf(history).getNextStartedActivityForResult().intent).get(), "还是不太明白").getString("title"));
        } finally {
            dropAskedAfter(asked);
        }
        final FaqHistoryListAct none = Robolectric.buildActivity(FaqHistoryListAct.class,
                new Intent().putExtra("tipicID", "9999").putExtra("chapterNum", "2")).setup().get();
        waitFor(() -> none.findViewById(R.id.no_faq_ask) != null);
        draw(none, "topic-history-empty");
        assertOnScreen(none, R.id.nofaq, R.id.no_faq_ask);
    }

    /**
     * Mounting external storage and calling the application's private createSdCardDirectories by
     * reflection creates the folders the voice file is written into. The media player shadow is
     * told the URL lasts 5000 ms with no preparation delay, so the countdown text is expected to
     * read 5', that is 5000 / 1000 seconds. The left drawable should be an animation. The kept
     * file under chinaacc/audio is then awaited until it holds 10 bytes.
     */
    @Test
    public void aVoiceAnswerPlaysWithItsCountdownAndIsKept() throws Exception {
        // a device with its SD card, where the app makes its folders
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        java.lang.reflect.Method folders = com.obdera.chinaacc.assistant.app.ui.ModelApplication.class.getDeclaredMethod("createSdCardDirectories");
        folders.setAccessible(true);
        folders.invoke(org.robolectric.RuntimeEnvironment.getApplication());
        String url = at("/upload/voice/6012.mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 0));
        final MainAct main = chooseChapter(2).get();
        waitFor(() -> rows(questions(main)) == 10);
        ListView list = questions(main);
        final TextView voice = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_voice_second);
        assertEquals(View.VISIBLE, voice.getVisibility());
        voice.performClick();
        waitFor(() -> "5'".equals(voice.getText().toString()));
        assertTrue(voice.getCompoundDrawables()[0] instanceof android.graphics.drawable.AnimationDrawable);
        File kept = new File(Environment.getExternalStorageDirectory(), "chinaacc/audio/6012.mp3");
        waitFor(() -> kept.length() == 10);
    }

    /** The tab's search: the keyword searched on the search screen, whose results come back to the tab. */
    private static void searchTab(MainAct main, String keyword) throws Exception {
        main.findViewById(R.id.ll_search).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        // The tab starts the search screen for a result with type 1. That screen is built from the
        // same intent, and once it finishes, its result code and intent are passed back to the
        // tab.
        assertEquals("1", asked.intent.getStringExtra("type"));
        final SearchPointActivity search = Robolectric.buildActivity(SearchPointActivity.class, asked.intent).setup().get();
        ((EditText) search.findViewById(R.id.search_point_name)).setText(keyword);
        search.findViewById(R.id.search_point_btn).performClick();
        waitFor(search::isFinishing);
        shadowOf(main).receiveResult(asked.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
    }

    /**
     * A keyword search shows five rows per page, and a load-more brings the total to seven. The
     * seven faq ids from the first search are kept. A second identical search starts again at five
     * rows. After a refresh and another load-more, the seven rows must match the kept ids in
     * order, showing that paging restarts from the first page without skipping rows.
     */
    @Test
    public void aKeywordSearchComesBackToTheTabAndLoadsMore() throws Exception {
        final MainAct main = chooseChapter(2).get();
        waitFor(() -> rows(questions(main)) == 10);
        searchTab(main, "的");
        // five a page
        assertEquals(5, rows(questions(main)));
        FaqListController controller = (FaqListController) getField(main, "faqFragment", "faqBbsView");
        controller.onLoadMore();
        waitFor(() -> rows(questions(main)) == 7);
        java.util.List<String> all = new java.util.ArrayList<String>();
        for (int i = 0; i < 7; i++) {
            all.add(((com.obdera.chinaacc.assistant.faqbbs.model.FaqItem) questions(main).getAdapter().getItem(i + 1)).getFaqId());
        }
        // a second search loads more as well
        searchTab(main, "的");
        assertEquals(5, rows(questions(main)));
        controller.onLoadMore();
        waitFor(() -> rows(questions(main)) == 7);
        // a refresh, then the next page follows on with no row skipped
        controller.onRefresh();
        waitFor(() -> rows(questions(main)) == 5);
        controller.onLoadMore();
        waitFor(() -> rows(questions(main)) == 7);
        for (int i = 0; i < 7; i++) {
            assertEquals(all.get(i), ((com.obdera.chinaacc.assistant.faqbbs.model.FaqItem) questions(main).getAdapter().getItem(i + 1)).getFaqId());
        }
    }

    /**
     * The older screen takes its major, subject and chapter as intent extras rather than from the
     * filter. It is expected to show the same ten-row first page, still ten after settling.
     */
    @Test
    public void theOlderCommunityScreenListsTheChaptersQuestions() throws Exception {
        final FaqBbsListAct older = Robolectric.buildActivity(FaqBbsListAct.class, new Intent()
                .putExtra("majorID", "11").putExtra("subjectID", "401").putExtra("chapterNum", "2")).setup().get();
        waitFor(() -> rows((ListView) older.findViewById(R.id.scan_faq_list)) == 10);
        settle();
        assertEquals(10, rows((ListView) older.findViewById(R.id.scan_faq_list)));
    }

    /**
     * Follows a chain of field names from the given object, looking each one up with
     * getDeclaredField on the runtime class of the value reached so far. For example, main,
     * faqFragment, faqBbsView returns main.faqFragment.faqBbsView. A field declared only in a
     * superclass throws NoSuchFieldException, and a null value partway through throws
     * NullPointerException at the next step.
     */
    private static Object getField(Object from, String... names) throws Exception {
        for (String name : names) {
            java.lang.reflect.Field f = from.getClass().getDeclaredField(name);
            f.setAccessible(true);
            from = f.get(from);
        }
        return from;
    }
}
