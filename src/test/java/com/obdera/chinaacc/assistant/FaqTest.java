/*
 * Tests the question-and-answer screens under Robolectric: paging of my questions, their local
 * copy in FaqDao, the unread-answer count kept in FaqPrefs, the detail and follow-up screens,
 * asking again and the picture viewer. Three helpers compare views with data. rows counts list
 * rows without header or footer views, kept finds a question in the local store, and serverFaq
 * finds it in the test server's data. A test that asks a question records the server's question
 * count first and trims back to it in a finally block.
 */
package com.obdera.chinaacc.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.assistant.app.ui.LoginAct;
import com.obdera.chinaacc.assistant.app.ui.MainAct;
import com.obdera.chinaacc.assistant.faq.data.FaqDao;
import com.obdera.chinaacc.assistant.faq.model.Faq;
import com.obdera.chinaacc.assistant.faq.prefs.FaqPrefs;
import com.obdera.chinaacc.assistant.faq.ui.FaqDetailActivity;
import com.obdera.chinaacc.assistant.faq.ui.FaqImageZoomAct;
import com.obdera.chinaacc.assistant.search.ui.ScanFaqAskActivity;
import com.obdera.chinaacc.assistant.faq.ui.FaqListAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FaqTest extends AppTestBase {

    /**
     * Subtracts header and footer views from the adapter count. With 12 items, one header and one
     * footer, that leaves 10 rows, and a list with no adapter yet counts as 0.
     */
    private static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void myQuestionsComePageByPageAndAreKept() throws Exception {
        final LoginAct login = login("zhangsan", "abc123");
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        settle();
        final FaqListAct questions = start(FaqListAct.class);
        final ListView list = (ListView) questions.findViewById(R.id.faq_list);
        // twelve questions, ten a page
        waitFor(() -> rows(list) == 10);
        draw(questions, "my-questions");
        assertOnScreen(questions, R.id.iv_head_left, R.id.tv_head_title, R.id.tv_head_right, R.id.faq_list);
        // Loading more fetches the second page, which adds the remaining two of the twelve.
        questions.onLoadMore();
        waitFor(() -> rows(list) == 12);
        // newest first: 5012 waits for its answer, 5010 is answered and not yet read
        android.widget.ListAdapter rowsOf = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        android.view.View waiting = rowsOf.getView(0, null, list), answered = rowsOf.getView(2, null, list);
        // A waiting question shows the question image and hides the unread mark. An answered,
        // unread one shows the blue answer image with the mark visible.
        assertEquals(R.drawable.img_question_read, shadowOf(((android.widget.ImageView) waiting.findViewById(R.id.faq_item_state2)).getDrawable()).getCreatedFromResId());
        assertEquals(android.view.View.INVISIBLE, waiting.findViewById(R.id.faq_item_is_read).getVisibility());
        assertEquals(R.drawable.img_answer_blue, shadowOf(((android.widget.ImageView) answered.findViewById(R.id.faq_item_state2)).getDrawable()).getCreatedFromResId());
        assertEquals(android.view.View.VISIBLE, answered.findViewById(R.id.faq_item_is_read).getVisibility());
        // Every question of both pages must also be written to the local store.
        waitFor(() -> new FaqDao(questions).findRecent("20").size() == 12);
        // asking needs a current book
        questions.findViewById(R.id.tv_head_right).performClick();
        // With no book chosen, asking is refused with a toast. After the first book is chosen, the
        // same tap starts ScanFaqAskActivity for a result.
        assertEquals("请先选择辅导教材 再提问", toastText());
        chooseTextbook(0);
        questions.findViewById(R.id.tv_head_right).performClick();
        assertEquals(ScanFaqAskActivity.class.getName(), shadowOf(questions).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /**
     * Scans the locally stored questions for the id and returns null when it is absent or nothing
     * is stored.
     */
    private static Faq kept(String faqId) {
        java.util.List<Faq> all = new FaqDao(RuntimeEnvironment.getApplication()).findRecent("20");
        for (int i = 0; all != null && i < all.size(); i++) {
            if (faqId.equals(all.get(i).getFaqId())) {
                return all.get(i);
            }
        }
        return null;
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void anAnsweredQuestionDropsTheBadgeOnce() throws Exception {
        final LoginAct login = login("zhangsan", "abc123");
        // four answers not yet read
        waitFor(() -> "4".equals(FaqPrefs.get(RuntimeEnvironment.getApplication(), "faq_all_answer_count")));
        // shown on the home tab
        MainAct main = start(MainAct.class);
        settle();
        assertEquals("4", ((TextView) main.findViewById(R.id.faq_unread_isanswer_count)).getText().toString());
        // Kept as a controller so the list can be taken through pause, stop and destroy at the
        // end, which is when the read answers are reported.
        org.robolectric.android.controller.ActivityController<FaqListAct> questions = Robolectric.buildActivity(FaqListAct.class).setup();
        waitFor(() -> kept("5010") != null);
        // Each call takes one queued intent, so the loop ends once the login's queue is empty.
        while (nextStarted(login) != null) {
            // the screens the login opened
        }
        // Opening the same answered question twice lowers the count from 4 to 3 only once, which
        // the repeated assertion of "3" checks.
        for (int open = 0; open < 2; open++) {
            FaqDetailActivity detail = Robolectric.buildActivity(FaqDetailActivity.class,
                    new Intent().putExtra("flag", "1").putExtra("faq", kept("5010"))).setup().get();
            assertEquals("3", FaqPrefs.get(detail, "faq_all_answer_count"));
            assertEquals("财产清查的方法？", ((TextView) detail.findViewById(R.id.faq_detail_content)).getText().toString());
            assertEquals("zhangsan", ((TextView) detail.findViewById(R.id.faq_detail_user_name)).getText().toString());
            assertEquals("请参考教材相关章节的讲解。", ((TextView) detail.findViewById(R.id.faq_detail_answer_content)).getText().toString().trim());
            // "求助" asks a follow-up
            detail.findViewById(R.id.tv_head_right).performClick();
            // The 求助 button starts the ask screen with askOrAgainAsk set to "1".
            assertEquals("1", nextStarted(detail).getStringExtra("askOrAgainAsk"));
        }
        // a follow-up: its picture, the quoted point and the original question
        FaqDetailActivity followUp = Robolectric.buildActivity(FaqDetailActivity.class,
                new Intent().putExtra("faq", kept("5011"))).setup().get();
        draw(followUp, "question-detail");
        assertOnScreen(followUp, R.id.iv_head_left, R.id.tv_head_title, R.id.faq_detail_content, R.id.faq_detail_quote_content);
        assertEquals("清查后的盘亏怎么记账？", ((TextView) followUp.findViewById(R.id.faq_detail_content)).getText().toString());
        assertEquals("财产清查的种类和方法", ((TextView) followUp.findViewById(R.id.faq_detail_quote_content)).getText().toString());
        assertEquals("针对知识点", ((TextView) followUp.findViewById(R.id.faq_detail_read_or_exam)).getText().toString());
        assertEquals("财产清查的方法？", ((TextView) followUp.findViewById(R.id.faq_detail_old_content)).getText().toString());
        assertEquals(android.view.View.VISIBLE, followUp.findViewById(R.id.faq_detail_old_content_ll).getVisibility());
        // The follow-up has no answer yet, so the answer area is gone while the original question
        // is shown.
        assertEquals(android.view.View.GONE, followUp.findViewById(R.id.faq_detail_answer_fl).getVisibility());
        followUp.findViewById(R.id.faq_detail_content_pic).performClick();
        // Tapping the picture passes its server address under "path", the same extra the zoom test
        // starts with.
        assertEquals(at("/upload/5011.png"), nextStarted(followUp).getStringExtra("path"));
        // leaving my questions reports the answers read
        questions.pause().stop().destroy();
        // Destroying the list marks 5010 read in the local store and in the server's copy.
        waitFor(() -> "1".equals(kept("5010").getIsRead()));
        assertEquals("1", serverFaq("5010").getString("isRead"));
    }

    @Test
    public void askingAgainOnAQuestionKeepsItsQuoteAndOriginal() throws Exception {
        final LoginAct login = login("zhangsan", "abc123");
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        chooseTextbook(0);
        start(FaqListAct.class);
        waitFor(() -> kept("5011") != null);
        // The server's question count before this test. dropAskedAfter in the finally block
        // removes questions added past it, even when an assertion fails.
        final int asked = server.data.getJSONArray("faqs").length();
        try {
            // on a seed question: a follow-up about its book
            FaqDetailActivity seed = Robolectric.buildActivity(FaqDetailActivity.class, new Intent().putExtra("faq", kept("5010"))).setup().get();
            seed.findViewById(R.id.tv_head_right).performClick();
            ScanFaqAskActivity onBook = (ScanFaqAskActivity) open(nextStarted(seed)).get();
            assertTrue(!onBook.isFinishing());
            assertEquals("@针对教材书籍", ((TextView) onBook.findViewById(R.id.faq_type)).getText().toString());
            // on a point question: the point is quoted
            FaqDetailActivity point = Robolectric.buildActivity(FaqDetailActivity.class, new Intent().putExtra("faq", kept("5011"))).setup().get();
            point.findViewById(R.id.tv_head_right).performClick();
            final ScanFaqAskActivity ask = (ScanFaqAskActivity) open(nextStarted(point)).get();
            assertEquals("财产清查的种类和方法", ((TextView) ask.findViewById(R.id.faq_quote)).getText().toString());
            // The ask helper returns the server's record of the new question, whose faqID is then
            // looked for in the local store.
            final String faqId = ask(ask, "盘盈怎么记账？").getString("faqID");
            // Starting the list again downloads the new question into the local store so its
            // detail can open.
            start(FaqListAct.class);
            waitFor(() -> kept(faqId) != null);
            FaqDetailActivity followUp = Robolectric.buildActivity(FaqDetailActivity.class, new Intent().putExtra("faq", kept(faqId))).setup().get();
            assertEquals("财产清查的种类和方法", ((TextView) followUp.findViewById(R.id.faq_detail_quote_content)).getText().toString());
            assertEquals("财产清查的方法？", ((TextView) followUp.findViewById(R.id.faq_detail_old_content)).getText().toString());
        } finally {
            dropAskedAfter(asked);
        }
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aQuestionsPictureOpensFullScreenAndATapClosesIt() throws Exception {
        // question 5011's picture, as its detail opens it
        final FaqImageZoomAct zoom = Robolectric.buildActivity(FaqImageZoomAct.class,
                new Intent().putExtra("path", at("/upload/5011.png"))).setup().get();
        // the wait closes once the picture is shown
        final android.app.Dialog wait = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The waiting dialog opened with the viewer closes once the picture has loaded.
        waitFor(() -> !wait.isShowing());
        draw(zoom, "picture");
        android.view.View photo = zoom.findViewById(R.id.image);
        assertEquals(800, photo.getHeight());
        // A down and an up at the same point 10 ms apart make a tap, which must finish the viewer.
        photo.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        photo.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        assertTrue(zoom.isFinishing());
    }

    /**
     * Linear search of the server's faqs array by faqID, returning null when none matches.
     */
    private static org.json.JSONObject serverFaq(String faqId) throws Exception {
        org.json.JSONArray all = server.data.getJSONArray("faqs");
        for (int i = 0; i < all.length(); i++) {
            if (faqId.equals(all.getJSONObject(i).getString("faqID"))) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }
}
