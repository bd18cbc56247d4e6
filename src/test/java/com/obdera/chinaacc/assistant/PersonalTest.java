/*
 * Drives the personal area end to end under Robolectric, against the stub server and local data
 * that the shared test base provides. The tests cover the coin box's task list and its exchange
 * page, and the profile edited through its wheel pickers, saved to the server and shown again.
 * They also cover the older personal screen and a friend's view-only profile. The helpers picker,
 * text and nextStartedOf are shared by the tests. The profile test edits the server's seed account
 * in place, so its finally block puts the touched keys back before any later test reads them.
 */
package com.obdera.chinaacc.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.obdera.chinaacc.assistant.app.dao.LocalDataDao;
import com.obdera.chinaacc.assistant.app.ui.CreditsBoxAct;
import com.obdera.chinaacc.assistant.app.ui.SplashAct;
import com.obdera.chinaacc.assistant.app.ui.UserInfoActivity;
import com.obdera.chinaacc.assistant.widget.wheelview.WheelView;
import com.obdera.chinaacc.assistant.jpush.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PersonalTest extends AppTestBase {

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void coinsBoxListsTheCoinTasksAndOpensTheExchange() throws Exception {
        // the start saves the coin tasks the server lists
        start(SplashAct.class);
        // The null check guards the size call, so the condition can be evaluated while the start
        // is still saving; three is the task count the list below is expected to show.
        waitFor(() -> new LocalDataDao().getAllGoldTasks() != null && new LocalDataDao().getAllGoldTasks().size() == 3);
        CreditsBoxAct box = start(CreditsBoxAct.class);
        ListView list = (ListView) box.findViewById(R.id.task_list);
        // The list's adapter comes back wrapped in a HeaderViewListAdapter, so its own count would
        // include header and footer rows; the wrapped adapter counts only the tasks.
        assertEquals(3, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
        draw(box, "coins-box");
        assertOnScreen(box, R.id.iv_head_left, R.id.tv_head_title, R.id.tv_head_right, R.id.task_list);
        // each task with its picture
        final String picture = new LocalDataDao().getAllGoldTasks().get(0).getImageUrl();
        // The first task's image counts as loaded once the image loader's disc cache has a file
        // for its address; the DAO is read again here because the box's own list is not exposed.
        waitFor(() -> com.nostra13.universalimageloader.core.ImageLoader.getInstance().getDiscCache().get(picture).exists());
        box.findViewById(R.id.tv_head_right).performClick();
        // The right header button starts a web screen whose "Url" extra must be the stub server's
        // credits page, and the fetched page must carry the expected heading.
        Intent exchange = nextStarted(box);
        assertEquals(WebActivity.class.getName(), exchange.getComponent().getClassName());
        assertEquals(at("/share/credits"), exchange.getStringExtra("Url"));
        assertTrue(fetch(exchange.getStringExtra("Url")).contains("学币兑换"));
    }

    /**
     * Clicks the row and takes the application's most recent popup window, so the click must show
     * its picker before returning; otherwise an older popup, or none, comes back.
     */
    private static android.widget.PopupWindow picker(android.app.Activity screen, int row) {
        screen.findViewById(row).performClick();
        return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Casts the view to TextView, so the id must name a text view or the cast throws.
     */
    private static String text(android.app.Activity screen, int id) {
        return ((android.widget.TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theProfileIsChangedByItsPickersKeptByTheServerAndShownAgain() throws Exception {
        startAndLogIn("zhangsan");
        // the next start brings the coins, with the day's login task
        start(SplashAct.class);
        // The coins for user 10001 are saved by the second start; the wait ends only once they
        // read exactly "130".
        waitFor(() -> "130".equals(new LocalDataDao().getCreditPoint("10001")));
        // the me tab's profile rows open the profile
        com.obdera.chinaacc.assistant.app.ui.MainAct main = start(com.obdera.chinaacc.assistant.app.ui.MainAct.class);
        main.findViewById(R.id.me).performClick();
        settle();
        // The me tab must show the same value the DAO held.
        assertEquals("130", text(main, R.id.tv_point));
        // the first visit's guide circles the coins; a tap closes it
        main.onWindowFocusChanged(true);
        android.view.ViewGroup window = (android.view.ViewGroup) main.rootView.getParent();
        // The guide is taken as the last child added to the window's root, so anything added after
        // it would make the instanceof check fail.
        android.view.View guide = window.getChildAt(window.getChildCount() - 1);
        org.junit.Assert.assertTrue(guide instanceof com.obdera.chinaacc.assistant.widget.GrayRelativeLayout);
        guide.performClick();
        // A tap on the guide must detach it from the window.
        org.junit.Assert.assertTrue(guide.getParent() == null);
        main.findViewById(R.id.rl_age).performClick();
        // Skips any other screens the main activity started before the profile.
        Intent profile = nextStartedOf(main, UserInfoActivity.class);
        // The controller is kept so that the screen's pause and stop can be driven later, which is
        // when the profile is sent.
        org.robolectric.android.controller.ActivityController<UserInfoActivity> screen = Robolectric.buildActivity(UserInfoActivity.class, profile).setup();
        UserInfoActivity info = screen.get();
        android.widget.PopupWindow age = picker(info, R.id.rl_age);
        ((WheelView) age.getContentView().findViewById(R.id.wheel)).setCurrentItem(30);
        age.getContentView().findViewById(R.id.confirm).performClick();
        android.widget.PopupWindow gender = picker(info, R.id.rl_sex);
        ((WheelView) gender.getContentView().findViewById(R.id.wheel)).setCurrentItem(2);
        gender.getContentView().findViewById(R.id.confirm).performClick();
        android.widget.PopupWindow area = picker(info, R.id.rl_city);
        ((WheelView) area.getContentView().findViewById(R.id.wv_province)).setCurrentItem(2);
        area.getContentView().findViewById(R.id.confirm).performClick();
        settle();
        assertEquals("30", text(info, R.id.tv_age));
        assertEquals("女生", text(info, R.id.tv_sex));
        assertEquals("上海 黄浦区", text(info, R.id.tv_city));
        // leaving the screen sends it to the server
        final org.json.JSONObject account = server.account("zhangsan");
        String before = account.toString();
        try {
            // Pausing and stopping the screen is what sends the edited profile.
            screen.pause().stop();
            // optString gives an empty string while age is missing, so the wait keeps going until
            // the server holds "30".
            waitFor(() -> "30".equals(account.optString("age")));
            assertEquals("女", account.getString("sex"));
            assertEquals("上海", account.getString("provinceName"));
            assertEquals("黄浦区", account.getString("areaName"));
        } finally {
            // the other tests' seed user
            org.json.JSONObject seed = new org.json.JSONObject(before);
            // Puts back the six profile keys from the snapshot even when an assertion above
            // failed; each key must exist in the snapshot, since JSONObject.get throws on a
            // missing key.
            for (String key : new String[] { "sex", "age", "provinceID", "provinceName", "areaID", "areaName" }) {
                account.put(key, seed.get(key));
            }
        }
        // shown again when opened again
        UserInfoActivity again = start(UserInfoActivity.class);
        assertEquals("30", text(again, R.id.tv_age));
        assertEquals("女", text(again, R.id.tv_sex));
        assertEquals("上海 黄浦区", text(again, R.id.tv_city));
        // a coin task's claim reports what the server said: added, then already claimed today
        com.obdera.chinaacc.assistant.app.entity.Credits share = new LocalDataDao().getGoldTask("4");
        // Removing task 4's credit type from the account's claimed set makes the first claim below
        // count as new.
        server.account("zhangsan").getJSONObject("claimed").remove(share.getPlusCreditsType());
        final java.util.List<Integer> results = new java.util.ArrayList<Integer>();
        // Each claim waits for its own reply before the next is sent, so results holds the replies
        // in order; replies is a final copy of the count for the lambda.
        for (int i = 0; i < 2; i++) {
            new com.obdera.chinaacc.assistant.app.request.AddScoreRequest(again, "10001", "zhangsan", "100014", share,
                    m -> results.add(m.what)).submitScore();
            final int replies = i + 1;
            waitFor(() -> results.size() == replies);
        }
        // The expected replies are 0 for a claim that added coins, then -1 for the same task
        // claimed again the same day.
        assertEquals(java.util.Arrays.asList(0, -1), results);
    }

    @Test
    public void theOlderPersonalScreenShowsTheProfileAndOpensItsPickers() throws Exception {
        startAndLogIn("zhangsan");
        com.obdera.chinaacc.assistant.app.ui.PersonalAct personal = start(com.obdera.chinaacc.assistant.app.ui.PersonalAct.class);
        assertEquals("zhangsan", text(personal, R.id.user_name));
        // The seed user's age is 25 before the picker changes it.
        assertEquals("25", text(personal, R.id.tv_age));
        android.widget.PopupWindow age = picker(personal, R.id.rl_age);
        org.junit.Assert.assertTrue(age.isShowing());
        ((WheelView) age.getContentView().findViewById(R.id.wheel)).setCurrentItem(26);
        age.getContentView().findViewById(R.id.confirm).performClick();
        settle();
        assertEquals("26", text(personal, R.id.tv_age));
        // the coins open the coins box
        personal.findViewById(R.id.rl_score).performClick();
        // nextStartedOf returns null when no coins box was started, which makes getComponent throw
        // instead of failing the assertion.
        assertEquals(CreditsBoxAct.class.getName(), nextStartedOf(personal, CreditsBoxAct.class).getComponent().getClassName());
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aLearnersProfileShowsTheirAreaGenderAgeAndPhotosViewOnly() throws Exception {
        // An empty headPicUrl opens the friend's profile with no avatar to load; uid 10002 selects
        // the seed learner.
        com.obdera.chinaacc.assistant.app.ui.FriendsInfoAct friend = Robolectric.buildActivity(com.obdera.chinaacc.assistant.app.ui.FriendsInfoAct.class,
                new Intent().putExtra("uid", "10002").putExtra("userName", "lisi").putExtra("headPicUrl", "")).setup().get();
        // The area is filled in from the server, so the test waits for it before reading the other
        // fields.
        waitFor(() -> "北京 东城区".equals(text(friend, R.id.tv_city)));
        assertEquals("女", text(friend, R.id.tv_sex));
        assertEquals("23", text(friend, R.id.tv_age));
        // The password row is hidden on someone else's profile.
        assertEquals(android.view.View.GONE, friend.findViewById(R.id.rl_psw).getVisibility());
        // the photo opens full screen, to look at only
        final android.widget.GridView photos = (android.widget.GridView) friend.findViewById(R.id.gv_picture);
        waitFor(() -> photos.getAdapter() != null);
        // Clicks position 0 with no view and id 0, which is enough for the grid's item listener.
        photos.performItemClick(null, 0, 0);
        Intent zoom = nextStarted(friend);
        // isShow true and a one-item image_list are what the full-screen viewer is expected to
        // receive.
        org.junit.Assert.assertTrue(zoom.getBooleanExtra("isShow", false));
        assertEquals(1, ((java.util.List<?>) zoom.getSerializableExtra("image_list")).size());
        // an avatar loaded before shows at once from the memory cache, on the next profile too
        Intent withAvatar = new Intent().putExtra("uid", "10002").putExtra("userName", "lisi").putExtra("headPicUrl", at("/upload/seed/20002.png"));
        final android.widget.ImageView first = (android.widget.ImageView) Robolectric.buildActivity(
                com.obdera.chinaacc.assistant.app.ui.FriendsInfoAct.class, withAvatar).setup().get().findViewById(R.id.user_photo);
        // The first profile's avatar is downloaded, so the test waits until its bitmap is 64
        // pixels wide; the cast requires the drawable to be a BitmapDrawable.
        waitFor(() -> ((android.graphics.drawable.BitmapDrawable) first.getDrawable()).getBitmap().getWidth() == 64);
        android.widget.ImageView again = (android.widget.ImageView) Robolectric.buildActivity(
                com.obdera.chinaacc.assistant.app.ui.FriendsInfoAct.class, withAvatar).setup().get().findViewById(R.id.user_photo);
        // The second profile is checked right after setup with no wait, so the 64-pixel bitmap
        // must already be there from the memory cache.
        assertEquals(64, ((android.graphics.drawable.BitmapDrawable) again.getDrawable()).getBitmap().getWidth());
    }

    /**
     * Takes the activity's started intents in order and discards those for other classes until one
     * matches, returning null once none are left; discarded intents are gone for later calls.
     */
    private static Intent nextStartedOf(android.app.Activity from, Class<?> type) {
        for (Intent next = nextStarted(from); next != null; next = nextStarted(from)) {
            if (type.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }
}
