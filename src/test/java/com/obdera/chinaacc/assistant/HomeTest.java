/*
 * Covers the first-run guide, the update prompt, textbook choice and the home tab under
 * Robolectric. Chosen books are checked in SubscribeDao and in the home gallery. The tests also
 * confirm that the study tab and asking need a login, and that back asks before leaving.
 * clickChild lets a test pick a textbook row in the expandable list the way a tap would.
 */
package com.obdera.chinaacc.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.obdera.chinaacc.assistant.app.dao.SubscribeDao;
import com.obdera.chinaacc.assistant.app.entity.PageExtra;
import com.obdera.chinaacc.assistant.app.ui.GuideActivity;
import com.obdera.chinaacc.assistant.faq.ui.FaqListAct;
import com.obdera.chinaacc.assistant.app.ui.LoginAct;
import com.obdera.chinaacc.assistant.app.ui.MainAct;
import com.obdera.chinaacc.assistant.app.ui.SelectMajorAct;
import com.obdera.chinaacc.assistant.app.ui.SplashAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestBase {

    /**
     * Builds the child's row from the adapter and turns (group, child) into a flat list position
     * through the packed position. performItemClick then reaches the list's child-click handling,
     * so the group should be expanded first, as the test does.
     */
    static void clickChild(ExpandableListView list, int group, int child) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        View row = adapter.getChildView(group, child, false, null, list);
        list.performItemClick(row, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void guideLastPageOpensTextbookChoice() throws Exception {
        GuideActivity guide = start(GuideActivity.class);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewPager);
        assertEquals(4, pager.getAdapter().getCount());
        // Index 3 is the last of the four guide pages, the one whose button opens the textbook
        // choice.
        pager.setCurrentItem(3);
        draw(guide, "guide");
        assertOnScreen(guide, R.id.guide_btn);
        // the dot of the page shown is told apart from the others
        android.widget.LinearLayout dots = (android.widget.LinearLayout) guide.findViewById(R.id.guide_point_lay);
        assertEquals(R.drawable.guide_point_select, shadowOf(((android.widget.ImageView) dots.getChildAt(3)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.guide_point_unselect, shadowOf(((android.widget.ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
        guide.findViewById(R.id.guide_btn).performClick();
        assertEquals(SelectMajorAct.class.getName(), nextStarted(guide).getComponent().getClassName());
    }

    @Test
    public void theDailyUpdatePromptOpensTheDownloadOverHttps() throws Exception {
        // An old last-upload day makes MainAct show the update dialog on start, and its 立即更新
        // button must open the download address over https.
        com.obdera.chinaacc.assistant.settings.UploadTimeStore.setLastUploadTime("2000-01-01");
        MainAct main = start(MainAct.class);
        findByText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "立即更新").performClick();
        assertEquals("https://downloads.example/android/app.apk", nextStarted(main).getDataString());
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void chosenBooksAreSavedAndShownOnHome() throws Exception {
        final SelectMajorAct select = start(SelectMajorAct.class);
        final ExpandableListView list = (ExpandableListView) select.findViewById(R.id.major_list);
        // Both groups arrive asynchronously, so the test waits before expanding.
        waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 2);
        // Clicking flat position 0 expands group 0, whose three books then load.
        list.performItemClick(null, 0, 0);
        waitFor(() -> list.getExpandableListAdapter().getChildrenCount(0) == 3);
        // Choosing children 0 and 2 must save exactly two subscribed books for the current uid.
        clickChild(list, 0, 0);
        clickChild(list, 0, 2);
        draw(select, "textbook-choice");
        assertOnScreen(select, R.id.iv_head_left, R.id.tv_head_title, R.id.tv_head_right, R.id.major_list);
        select.findViewById(R.id.tv_head_right).performClick();
        Intent next = nextStarted(select);
        assertEquals(MainAct.class.getName(), next.getComponent().getClassName());
        assertEquals(2, new SubscribeDao().getSubscribedBooks(PageExtra.getUid()).size());

        MainAct main = start(MainAct.class);
        waitFor(() -> ((ViewPager) main.findViewById(R.id.gallery_pager)) != null);
        ViewPager gallery = (ViewPager) main.findViewById(R.id.gallery_pager);
        // The home gallery shows one page per chosen book, two here.
        assertEquals(2, gallery.getAdapter().getCount());
        // the book's cover, served by the server, is set behind it as well
        final android.view.View cover = firstBookPage(main).findViewById(R.id.book_icon);
        // The cover's sibling at index 0 gets the downloaded image as a bitmap background once it
        // loads.
        waitFor(() -> ((android.view.ViewGroup) cover.getParent()).getChildAt(0).getBackground() instanceof android.graphics.drawable.BitmapDrawable);
        draw(main, "home-books");
        // the tab shows the books and 我的问答 only; the older home screen's bar and entries stay off it
        assertOnScreen(main, R.id.gallery_pager, R.id.faq_img);
        // These views exist in the layout but must not be shown on this tab.
        for (int id : new int[] { R.id.user_photo, R.id.setting_set, R.id.faq_bbs, R.id.xueba_img }) {
            assertFalse(main.findViewById(id).isShown());
        }

        // the study tab needs a login
        main.findViewById(R.id.xue_ba).performClick();
        assertEquals(LoginAct.class.getName(), nextStarted(main).getComponent().getClassName());
        // asking on the home tab needs a login, which then opens my questions
        main.findViewById(R.id.home_page).performClick();
        main.findViewById(R.id.faq_img).performClick();
        Intent ask = nextStarted(main);
        assertEquals(LoginAct.class.getName(), ask.getComponent().getClassName());
        // The login intent carries FaqListAct under classStr, the screen to open after logging in.
        assertEquals(FaqListAct.class, ask.getSerializableExtra("classStr"));
        // back asks before leaving; "取消" stays
        main.onBackPressed();
        android.app.Dialog exit = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        android.widget.Button cancel = (android.widget.Button) findByText(exit.getWindow().getDecorView(), "取消");
        android.widget.Button confirm = (android.widget.Button) findByText(exit.getWindow().getDecorView(), "确定");
        // Only 取消 is pressed, so the dialog must close and MainAct must stay open.
        assertTrue(confirm != null);
        cancel.performClick();
        assertTrue(!exit.isShowing() && !main.isFinishing());
    }
}
