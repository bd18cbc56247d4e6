/*
 * Tests the scanning flow: a page's QR code read from a camera frame, and the loading screen that
 * turns a scanned address into a result, opens other text as an address and refuses empty input.
 * It also covers the result page's questions, points, asking and paging, asking with a picture,
 * and a page typed on the home tab. It exercises the question and point details with their
 * analysis, courses and answers tabs, and the free-course quota. resultOf drives the loading
 * screen to the ScanResult it passes on, and questionDetail and courses build on it. Both are
 * package-visible so the player tests can open a course. Tests that post questions note the
 * server's faq count first and drop what was added after it in a finally block.
 */
package com.obdera.chinaacc.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obdera.chinaacc.assistant.app.entity.Book;
import com.obdera.chinaacc.assistant.app.ui.LoginAct;
import com.obdera.chinaacc.assistant.app.ui.ModelApplication;
import com.obdera.chinaacc.assistant.search.bean.ScanResult;
import com.obdera.chinaacc.assistant.search.ui.ScanHelpActivity;
import com.obdera.chinaacc.assistant.search.ui.ScanLoadingActivity;
import com.obdera.chinaacc.assistant.search.ui.ScanMainActivity;
import com.obdera.chinaacc.assistant.search.ui.ScanResultActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScanTest extends AppTestBase {

    /** A picture of a page's QR code, standing for the camera frame. */
    private static String frame(String text) throws Exception {
        // Encodes the text as a 200 by 200 QR matrix and paints set modules black and the rest
        // white.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                b.setPixel(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        // Every call writes the same cache file, so each frame replaces the previous one.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "frame.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getAbsolutePath();
    }

    private static ScanResult resultOf(String uri) throws Exception {
        // The loading screen gets the scanned text as its URI extra; the wait ends once it starts
        // its next screen, which must be the result screen.
        final ScanLoadingActivity loading = Robolectric.buildActivity(ScanLoadingActivity.class,
                new Intent().putExtra("URI", uri)).setup().get();
        waitFor(() -> shadowOf(loading).peekNextStartedActivity() != null);
        Intent shown = nextStarted(loading);
        assertEquals(ScanResultActivity.class.getName(), shown.getComponent().getClassName());
        return (ScanResult) shown.getSerializableExtra("scanResult");
    }

    @Test
    public void aPagesCodeIsReadFromTheCameraFrame() throws Exception {
        ScanMainActivity scan = Robolectric.buildActivity(ScanMainActivity.class,
                new Intent().putExtra("frame", frame("http://m.book.example/scan?code=101_12"))).setup().get();
        assertEquals("http://m.book.example/scan?code=101_12", nextStarted(scan).getStringExtra("URI"));
        scan.findViewById(R.id.scan_help_txt).performClick();
        assertEquals(ScanHelpActivity.class.getName(), nextStarted(scan).getComponent().getClassName());
    }

    @Test
    public void aScannedPageIsAskedOfTheServerOtherTextOpensAndEmptyIsRefused() throws Exception {
        ScanResult page = resultOf("http://m.book.example/scan?code=101_12");
        // The seed page reports a total count of 12, a page index of 320 and two questions.
        assertEquals(12, page.getTotalCount());
        assertEquals(320, page.getPageIndex());
        assertEquals(2, page.getQuestions().size());
        // left with back while it loads: no result page opens after
        final ScanLoadingActivity left = Robolectric.buildActivity(ScanLoadingActivity.class,
                new Intent().putExtra("URI", "http://m.book.example/scan?code=101_12")).setup().get();
        // Back is pressed before the server has answered.
        left.onBackPressed();
        // The response is known to have arrived once the private scanResult field is set; the two
        // settles let any queued work run before checking that nothing was started.
        waitFor(() -> org.robolectric.util.ReflectionHelpers.getField(left, "scanResult") != null);
        settle();
        settle();
        assertEquals(null, nextStarted(left));
        // other text opens as an address
        ScanLoadingActivity other = Robolectric.buildActivity(ScanLoadingActivity.class,
                new Intent().putExtra("URI", "http://www.example/about")).setup().get();
        // An address that is not a page code is opened with ACTION_VIEW, and the loading screen
        // finishes.
        Intent view = nextStarted(other);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(other.isFinishing());
        // An empty URI must be refused with a toast.
        Robolectric.buildActivity(ScanLoadingActivity.class, new Intent().putExtra("URI", "")).setup();
        assertEquals("扫描内容为空", toastText());
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aPagesResultsShowItsQuestionsAndPointsAndStepToTheNextPage() throws Exception {
        ScanResult page = resultOf("http://m.book.example/scan?code=101_12");
        // the home tab is on another book
        Book book = new Book();
        // The home tab's study profile is set to book 102 so the ask below can show that the
        // scanned book is used instead.
        book.setBookId("102");
        book.setBookName("财经法规");
        book.setBoardId("502");
        ((ModelApplication) RuntimeEnvironment.getApplication()).setStudyProfile(book);
        final ScanResultActivity result = Robolectric.buildActivity(ScanResultActivity.class,
                new Intent().putExtra("hasData", true).putExtra("scanResult", page)).setup().get();
        // The page text shows "12", the page's total count, not its page index of 320.
        assertEquals("12", ((TextView) result.findViewById(R.id.page_index_txt)).getText().toString());
        assertTrue(((TextView) result.findViewById(R.id.scanCountView)).getText().toString().contains("第" + page.getPageNum() + "次"));
        final ListView questions = (ListView) result.findViewById(R.id.scan_question_listView);
        assertEquals(2, questions.getAdapter().getCount());
        assertEquals(2, ((ListView) result.findViewById(R.id.scan_point_listView)).getAdapter().getCount());
        draw(result, "scan-result");
        assertOnScreen(result, R.id.iv_head_left, R.id.iv_head_right, R.id.page_index_txt, R.id.scanCountView, R.id.message_ask_ll,
                R.id.take_photo_ask_ll, R.id.scan_question_listView, R.id.scan_point_listView, R.id.left_ll, R.id.right_ll, R.id.change_page);
        // a question's row and a point's row open their details
        questions.performItemClick(questions.getChildAt(0), 0, 0);
        assertEquals(com.obdera.chinaacc.assistant.search.ui.ScanQuestionDetailActivity.class.getName(), nextStarted(result).getComponent().getClassName());
        ListView points = (ListView) result.findViewById(R.id.scan_point_listView);
        points.performItemClick(points.getChildAt(0), 0, 0);
        assertEquals(com.obdera.chinaacc.assistant.search.ui.ScanPointDetailActivity.class.getName(), nextStarted(result).getComponent().getClassName());
        // the title's ask picture, logged out: the login, then the ask on this page's book, kept
        result.findViewById(R.id.iv_head_right).performClick();
        // The ask button requires a login when logged out; after logging in, the ask opens with
        // the scanned book's name as its quote.
        LoginAct login = logInOn(nextStarted(result), "zhangsan", "abc123");
        android.app.Activity ask = open(nextStarted(login)).get();
        assertEquals("会计基础", ((TextView) ask.findViewById(R.id.faq_quote)).getText().toString());
        // The faq count before asking is what dropAskedAfter trims back to, even if the ask fails.
        final int asked = server.data.getJSONArray("faqs").length();
        try {
            assertEquals("这一页的分录怎么做？", ask(ask, "这一页的分录怎么做？").getString("content"));
        } finally {
            dropAskedAfter(asked);
        }
        // the next page, of the scanned book
        result.findViewById(R.id.right_ll).performClick();
        waitFor(() -> "13".equals(((TextView) result.findViewById(R.id.page_index_txt)).getText().toString()));
        assertEquals(1, questions.getAdapter().getCount());
        // with no book chosen the ask is on the scanned book, and the pages still step
        ((ModelApplication) RuntimeEnvironment.getApplication()).setStudyProfile(null);
        result.findViewById(R.id.message_ask_ll).performClick();
        assertEquals("会计基础", ((com.obdera.chinaacc.assistant.search.bean.ScanFaq) nextStarted(result).getSerializableExtra("scanFaq")).getBookName());
        result.findViewById(R.id.left_ll).performClick();
        waitFor(() -> "12".equals(((TextView) result.findViewById(R.id.page_index_txt)).getText().toString()));
        // a page the server knows nothing of: the no-data view
        result.findViewById(R.id.right_ll).performClick();
        waitFor(() -> "13".equals(((TextView) result.findViewById(R.id.page_index_txt)).getText().toString()));
        // Page 14 is unknown to the server, so the no-data container becomes visible.
        result.findViewById(R.id.right_ll).performClick();
        waitFor(() -> result.findViewById(R.id.scan_no_data_container).getVisibility() == android.view.View.VISIBLE);
    }

    @Test
    public void aQuestionWithAPictureIsAskedAndListedAmongMyQuestions() throws Exception {
        startAndLogIn("zhangsan");
        chooseTextbook(0);
        final int asked = server.data.getJSONArray("faqs").length();
        try {
            // "求助" on my questions opens the ask screen
            com.obdera.chinaacc.assistant.faq.ui.FaqListAct mine = start(com.obdera.chinaacc.assistant.faq.ui.FaqListAct.class);
            mine.findViewById(R.id.tv_head_right).performClick();
            com.obdera.chinaacc.assistant.search.ui.ScanFaqAskActivity ask = Robolectric.buildActivity(
                    com.obdera.chinaacc.assistant.search.ui.ScanFaqAskActivity.class,
                    shadowOf(mine).getNextStartedActivityForResult().intent).setup().get();
            assertFalse(ask.isFinishing());
            // a picture from the gallery, cropped
            ask.findViewById(R.id.insert_pic).performClick();
            // The dialog's take_img choice starts the gallery for a result.
            org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.take_img).performClick();
            org.robolectric.shadows.ShadowActivity.IntentForResult gallery = shadowOf(ask).getNextStartedActivityForResult();
            File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.png");
            try (FileOutputStream out = new FileOutputStream(picture)) {
                Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // An 80 by 60 PNG in the cache stands for the picked picture and is returned as the
            // gallery's result.
            shadowOf(ask).receiveResult(gallery.intent, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picture)));
            org.robolectric.shadows.ShadowActivity.IntentForResult crop = shadowOf(ask).getNextStartedActivityForResult();
            com.obdera.chinaacc.assistant.app.ui.CropAct cropper = Robolectric.buildActivity(
                    com.obdera.chinaacc.assistant.app.ui.CropAct.class, crop.intent).setup().get();
            cropper.findViewById(R.id.crop_ok).performClick();
            // The crop screen's own result code and intent are passed back to the ask screen, as
            // the system would after crop_ok.
            shadowOf(ask).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
            // empty text is refused
            ask.findViewById(R.id.tv_head_right).performClick();
            assertEquals("请输入提问内容", toastText());
            final org.json.JSONObject sent = ask(ask, "借贷记账法怎么记？");
            // The content must be the text followed by an img tag pointing at the server's
            // /upload/pic/ path.
            assertTrue(sent.getString("content").startsWith("借贷记账法怎么记？<img src=\"" + at("/upload/pic/")));
            // among my questions, newest first
            final com.obdera.chinaacc.assistant.faq.ui.FaqListAct again = start(com.obdera.chinaacc.assistant.faq.ui.FaqListAct.class);
            // The newest local faq, first in findRecent for type "1", must be the one just sent.
            waitFor(() -> sent.getString("faqID").equals(new com.obdera.chinaacc.assistant.faq.data.FaqDao(again).findRecent("1").get(0).getFaqId()));
        } finally {
            dropAskedAfter(asked);
        }
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aPageTypedOnTheHomeTabShowsItsResultsAndJoinsTheRecentActions() throws Exception {
        // Subscribing to book 101 gives the home tab a book page to search.
        subscribe("101");
        org.robolectric.android.controller.ActivityController<com.obdera.chinaacc.assistant.app.ui.MainAct> home =
                openMain();
        firstBookPage(home.get()).findViewById(R.id.search_page_txt).performClick();
        android.widget.PopupWindow keypad = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        draw(keypad.getContentView(), "keypad");
        for (int id : new int[] { R.id.page_one_txt, R.id.page_zero_txt, R.id.page_nine_txt, R.id.page_clear_txt, R.id.doneBtn }) {
            android.view.View key = keypad.getContentView().findViewById(id);
            // Each key drawn must be larger than 40 pixels each way.
            assertTrue(key.getWidth() > 40 && key.getHeight() > 40);
        }
        assertEquals("9", ((TextView) keypad.getContentView().findViewById(R.id.page_nine_txt)).getText().toString());
        keypad.getContentView().findViewById(R.id.page_one_txt).performClick();
        keypad.getContentView().findViewById(R.id.page_two_txt).performClick();
        // Pressing 1, 2 and done asks for page 12, whose result has a total count of 12.
        keypad.getContentView().findViewById(R.id.doneBtn).performClick();
        waitFor(() -> shadowOf(home.get()).peekNextStartedActivity() != null);
        assertEquals(12, ((ScanResult) nextStarted(home.get()).getSerializableExtra("scanResult")).getTotalCount());
        // The activity is taken through stop and restart so the home tab shows the new recent
        // action.
        home.pause().stop().restart().start().resume();
        assertEquals("学习教材第12页", ((TextView) firstBookPage(home.get()).findViewById(R.id.f_record_content_txt)).getText().toString());
        // the home tab with its book, its searches and the recent action, which opens the page again
        draw(home.get(), "home-tab");
        android.view.View page = firstBookPage(home.get());
        for (int id : new int[] { R.id.search_page_txt, R.id.search_point_txt, R.id.record_first_lay }) {
            // Each search entry and the recent action must be drawn taller than 20 pixels.
            assertTrue(page.findViewById(id).getHeight() > 20);
        }
        assertEquals("我的问答", ((TextView) home.get().findViewById(R.id.faq_img)).getText().toString());
        // The recent action must reopen page 12.
        page.findViewById(R.id.record_first_lay).performClick();
        waitFor(() -> shadowOf(home.get()).peekNextStartedActivity() != null);
        assertEquals(12, ((ScanResult) nextStarted(home.get()).getSerializableExtra("scanResult")).getTotalCount());
    }

    /**
     * Searches depth first and returns the first ListView, the root itself included, or null when
     * there is none.
     */
    private static ListView listIn(android.view.View root) {
        if (root instanceof ListView) {
            return (ListView) root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                ListView found = listIn(((android.view.ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aQuestionsAnalysisCoursesAndAnswersComeFromTheServer() throws Exception {
        final com.obdera.chinaacc.assistant.search.ui.ScanQuestionDetailActivity detail = questionDetail();
        // the analysis, with the page's points
        assertEquals(2, getAnalysis(detail).getRalatePoints().size());
        draw(detail, "question-analysis");
        assertOnScreen(detail, R.id.iv_head_left, R.id.tv_head_title, R.id.analysisBtn, R.id.courseBtn, R.id.faqBtn,
                R.id.scan_option_listView, R.id.correct_answer_txt);
        // the courses of those points
        assertTrue(courses(detail).getAdapter().getCount() >= 2);
        draw(detail, "question-courses");
        // the community's answers kept for it, and for the page's other question its own
        assertEquals(4, answers(detail));
        assertEquals(2, answers(questionDetail(1)));
        // back on the analysis
        detail.findViewById(R.id.analysisBtn).performClick();
        assertTrue(detail.findViewById(R.id.correct_answer_txt).isShown());
        // the question over the whole screen, zoomed in and out, then closed
        detail.findViewById(R.id.question_content_txt_clicker).performClick();
        android.app.Activity shown = open(nextStarted(detail)).get();
        draw(shown, "question-picture");
        assertOnScreen(shown, R.id.enlarge_image_btn, R.id.narrow_image_btn, R.id.close_image_btn);
        shown.findViewById(R.id.enlarge_image_btn).performClick();
        shown.findViewById(R.id.narrow_image_btn).performClick();
        shown.findViewById(R.id.close_image_btn).performClick();
        assertTrue(shown.isFinishing());
    }

    /** The count of the community's answers the detail's answers tab lists. */
    private static int answers(android.app.Activity detail) throws Exception {
        // The detail's container holds the tabs in order, with answers at index 2.
        final android.view.ViewGroup tabs = (android.view.ViewGroup) detail.findViewById(R.id.scan_detail_content_container);
        detail.findViewById(R.id.faqBtn).performClick();
        // The wait ends once the answers list has an adapter with rows.
        waitFor(() -> listIn(tabs.getChildAt(2)) != null && listIn(tabs.getChildAt(2)).getAdapter() != null
                && listIn(tabs.getChildAt(2)).getAdapter().getCount() > 0);
        settle();
        ListView list = listIn(tabs.getChildAt(2));
        // Header and footer rows are taken off the adapter's count; for example a count of 6 with
        // one header and one footer gives 4 answers.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void aFreeCourseOpensThePlayerUntilTheFreeQuotaIsUsedUp() throws Exception {
        // An empty freeViews object gives a fresh quota of ten free views.
        server.data.put("freeViews", new org.json.JSONObject());
        final com.obdera.chinaacc.assistant.search.ui.ScanQuestionDetailActivity detail = questionDetail();
        ListView courses = courses(detail);
        for (int view = 1; view <= 10; view++) {
            courses.performItemClick(null, 0, 0);
            android.app.Dialog offer = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            // the views left, in the dialog's words
            android.widget.TextView left = findByText(offer.getWindow().getDecorView(), "免费观看");
            // The dialog's count of views left falls from 10 at the first view to 1 at the tenth
            // (11 minus view), and the text must hold no literal "<br>".
            assertTrue(left.getText().toString(), left.getText().toString().contains("观看" + (11 - view) + "个") && !left.getText().toString().contains("<br>"));
            findByText(offer.getWindow().getDecorView(), "免费看课").performClick();
            waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
            Intent player = nextStarted(detail);
            assertEquals(com.obdera.chinaacc.assistant.search.player.PlayController.class.getName(), player.getComponent().getClassName());
            // Every free view must start the player on the video host's address.
            assertTrue(player.getStringExtra("cwareUrl").startsWith("http://v.videohost.example:8080/video/"));
            if (view == 1) {
                // the player opens with the video's name
                com.obdera.chinaacc.assistant.search.player.PlayController screen = Robolectric.buildActivity(
                        com.obdera.chinaacc.assistant.search.player.PlayController.class, player).setup().get();
                // Only the first view builds the player, to check its title.
                assertEquals("资产的定义精讲", ((TextView) screen.findViewById(R.id.titleTextView)).getText().toString());
            }
        }
        // the eleventh: no free view offered
        courses.performItemClick(null, 0, 0);
        android.view.View offer = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        android.view.View free = findByText(offer, "免费看课");
        // Once the quota is used up, the free button is either absent or hidden.
        assertTrue(free == null || !free.isShown());
        // buying opens the course shop
        findByText(offer, "立即购买").performClick();
        Intent shop = nextStarted(detail);
        assertEquals(com.obdera.chinaacc.assistant.jpush.WebActivity.class.getName(), shop.getComponent().getClassName());
        // The buy button opens a web screen whose page must carry the course shop's heading.
        assertTrue(fetch(shop.getStringExtra("Url")).contains("选课中心"));
        // a reinstalled app that believes it has views left: the server's message
        com.obdera.chinaacc.assistant.app.settings.UserPrefs.getInstance().setScanCourseVideoCount(10);
        courses.performItemClick(null, 0, 0);
        findByText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "免费看课").performClick();
        waitFor(() -> "您的免费看课次数已用完".equals(toastText()));
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aPointsDetailShowsItsDescriptionAndItsAnswers() throws Exception {
        ScanResult page = resultOf("http://m.book.example/scan?code=101_12");
        final com.obdera.chinaacc.assistant.search.ui.ScanPointDetailActivity detail = Robolectric.buildActivity(
                com.obdera.chinaacc.assistant.search.ui.ScanPointDetailActivity.class, new Intent()
                        .putExtra("scanPoint", page.getPoints().get(0)).putExtra("scanResult", page)).setup().get();
        // The description is loaded from the server, so the test waits for its text.
        waitFor(() -> ((TextView) detail.findViewById(R.id.scan_point_content_txt)).getText().toString().contains("由企业拥有或者控制"));
        assertEquals("资产的定义", ((TextView) detail.findViewById(R.id.scan_point_name_txt)).getText().toString());
        draw(detail, "point-detail");
        assertOnScreen(detail, R.id.iv_head_left, R.id.tv_head_title, R.id.analysisBtn, R.id.courseBtn, R.id.faqBtn,
                R.id.scan_point_name_txt, R.id.scan_point_content_txt);
        // On a point's detail the first tab carries a different label from the question detail's.
        assertEquals("概述", ((TextView) detail.findViewById(R.id.analysisBtn)).getText().toString());
        // one of its questions opens on its own, its analysis shown on demand
        ListView questions = (ListView) detail.findViewById(R.id.list_ques_point);
        assertEquals(2, questions.getAdapter().getCount());
        // The row's view is built from the adapter and clicked directly, not through the list's
        // item click.
        questions.getAdapter().getView(0, null, questions).performClick();
        com.obdera.chinaacc.assistant.search.ui.ScanQuesDetailAct one = Robolectric.buildActivity(
                com.obdera.chinaacc.assistant.search.ui.ScanQuesDetailAct.class, nextStarted(detail)).setup().get();
        // the question's options below it
        ListView options = (ListView) one.findViewById(R.id.lv_ques);
        // The first option row comes right after the list's header rows, and its label must be "A.
        // ".
        assertEquals("A. ", ((TextView) options.getAdapter().getView(options.getHeaderViewsCount(), null, options)
                .findViewById(R.id.tv_optionValue)).getText().toString());
        draw(one, "point-question");
        assertTrue(((TextView) one.findViewById(R.id.tv_type_ques)).getText().toString().contains("单选题"));
        assertOnScreen(one, R.id.iv_head_left, R.id.tv_head_title, R.id.lv_ques, R.id.tv_showAnalysis, R.id.tv_ask);
        one.findViewById(R.id.tv_showAnalysis).performClick();
        one.findViewById(R.id.tv_ask).performClick();
        // Asking from a point's question sends faqType "1".
        assertEquals("1", nextStarted(one).getStringExtra("faqType"));
        // The point's answers tab must list 3 answers.
        assertEquals(3, answers(detail));
    }

    /** Page 12's first question, its analysis loaded. */
    static com.obdera.chinaacc.assistant.search.ui.ScanQuestionDetailActivity questionDetail() throws Exception {
        return questionDetail(0);
    }

    /** The detail of the page's question of that index. */
    static com.obdera.chinaacc.assistant.search.ui.ScanQuestionDetailActivity questionDetail(int which) throws Exception {
        // Each call scans page 12 again through the loading screen, then opens its question at
        // that index.
        ScanResult page = resultOf("http://m.book.example/scan?code=101_12");
        final com.obdera.chinaacc.assistant.search.ui.ScanQuestionDetailActivity detail = Robolectric.buildActivity(
                com.obdera.chinaacc.assistant.search.ui.ScanQuestionDetailActivity.class, new Intent()
                        .putExtra("scanQuestion", page.getQuestions().get(which)).putExtra("scanResult", page)).setup().get();
        // The detail is returned only once its analysis view holds a question with related points.
        waitFor(() -> getAnalysis(detail) != null && getAnalysis(detail).getRalatePoints() != null);
        return detail;
    }

    /** The courses tab, once the server has listed them. */
    static ListView courses(com.obdera.chinaacc.assistant.search.ui.ScanQuestionDetailActivity detail) throws Exception {
        // The courses tab is at index 1 of the container; clicking courseBtn makes the detail load
        // the list, and the wait ends once it has rows.
        detail.findViewById(R.id.courseBtn).performClick();
        final android.view.ViewGroup tabs = (android.view.ViewGroup) detail.findViewById(R.id.scan_detail_content_container);
        waitFor(() -> listIn(tabs.getChildAt(1)) != null && listIn(tabs.getChildAt(1)).getAdapter() != null
                && listIn(tabs.getChildAt(1)).getAdapter().getCount() > 0);
        return listIn(tabs.getChildAt(1));
    }

    private static com.obdera.chinaacc.assistant.search.bean.ScanQuestion getAnalysis(Object detail) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so analysisView must be
        // declared there and not in a superclass.
        java.lang.reflect.Field f = detail.getClass().getDeclaredField("analysisView");
        f.setAccessible(true);
        return ((com.obdera.chinaacc.assistant.search.view.ScanQuestionAnalysisView) f.get(detail)).getScanQuestion();
    }
}
