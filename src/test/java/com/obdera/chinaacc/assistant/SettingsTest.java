/*
 * Robolectric tests that drive the settings screen and each screen it leads to, checking what they
 * draw and show and what they send to or read from the local test server whose JSON store is
 * `server.data`. Most tests follow one pattern: click a view, take the intent that click started,
 * open that screen and assert on its views, toasts or the server's data. The server data, the
 * `UserPrefs` singleton, the image loader's disc cache and the push-history content provider are
 * shared state, so several tests read counts or entries before acting and compare against them
 * afterwards, or put back what they replaced.
 */
package com.obdera.chinaacc.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdera.chinaacc.assistant.app.dao.MoreAppDao;
import com.obdera.chinaacc.assistant.app.settings.UserPrefs;
import com.obdera.chinaacc.assistant.app.ui.SettingMoreAppActivity;
import com.obdera.chinaacc.assistant.jpush.WebActivity;
import com.obdera.frame.jpush.update.UpdateDownAppService;
import com.obdera.chinaacc.assistant.app.ui.AboutAct;
import com.obdera.chinaacc.assistant.app.ui.FeedbackActivity;
import com.obdera.chinaacc.assistant.app.ui.SettingAct;
import com.obdera.chinaacc.assistant.jpush.JPushHistoryContentProvider;
import com.obdera.chinaacc.assistant.jpush.MsgActivity;
import com.obdera.frame.jpush.history.HistoryFragment;
import com.obdera.frame.jpush.update.DownLoadDailog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestBase {

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void feedbackIsSentAndTooShortTextRefused() throws Exception {
        SettingAct settings = start(SettingAct.class);
        settings.findViewById(R.id.feedback).performClick();
        FeedbackActivity feedback = (FeedbackActivity) open(nextStarted(settings)).get();
        draw(feedback, "feedback");
        assertOnScreen(feedback, R.id.iv_head_left, R.id.tv_head_title, R.id.ideaEditText, R.id.phoneEditText, R.id.confirm_btn);
        ((EditText) feedback.findViewById(R.id.ideaEditText)).setText("太短");
        // The two-character text is below the six characters named in the toast, so it must be
        // refused with that toast and nothing sent.
        feedback.findViewById(R.id.confirm_btn).performClick();
        assertEquals("反馈内容不能少于6个字", toastText());
        // The entries already stored are counted first, so the check holds whatever earlier tests
        // sent; with 2 stored, the new entry must be the third, at index 2.
        final int before = server.data.has("feedback") ? server.data.getJSONArray("feedback").length() : 0;
        ((EditText) feedback.findViewById(R.id.ideaEditText)).setText("希望增加更多练习题目");
        ((EditText) feedback.findViewById(R.id.phoneEditText)).setText("13800000001");
        feedback.findViewById(R.id.confirm_btn).performClick();
        // Waits until exactly one entry has been added; a second copy of the submission would
        // never match `before + 1`.
        waitFor(() -> server.data.has("feedback") && server.data.getJSONArray("feedback").length() == before + 1);
        org.json.JSONObject sent = server.data.getJSONArray("feedback").getJSONObject(before);
        assertEquals("希望增加更多练习题目", sent.getString("content"));
        // The phone number typed by the user is expected under the entry's "email" key.
        assertEquals("13800000001", sent.getString("email"));
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void newerVersionOnTheServerOpensTheUpdatePrompt() throws Exception {
        final SettingAct settings = start(SettingAct.class);
        settings.findViewById(R.id.check_update).performClick();
        // Waits until some activity start has been recorded, so the intent taken next is the one
        // the update check produced.
        waitFor(() -> org.robolectric.Shadows.shadowOf(settings).peekNextStartedActivity() != null);
        Intent prompt = nextStarted(settings);
        assertEquals(DownLoadDailog.class.getName(), prompt.getComponent().getClassName());
        assertEquals(at("/files/chinaacc-2.0.apk"), prompt.getStringExtra("NOTIFICATION_URI"));
        // the prompt's download button starts the download service with the APK's address
        DownLoadDailog dialog = (DownLoadDailog) open(prompt).get();
        draw(dialog, "update-prompt");
        assertOnScreen(dialog, R.id.activity_dailog_title, R.id.activity_dailog_msg, R.id.activity_dailog_cancel, R.id.activity_dailog_download);
        dialog.findViewById(R.id.activity_dailog_download).performClick();
        Intent download = org.robolectric.Shadows.shadowOf(dialog).getNextStartedService();
        assertEquals(UpdateDownAppService.class.getName(), download.getComponent().getClassName());
        assertEquals(at("/files/chinaacc-2.0.apk"), download.getStringExtra("url"));
        // the service queues the package with the host's download manager, to the downloads directory
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Runs one start command with flags 0 and start id 1, carrying the intent the dialog
        // built.
        Robolectric.buildService(UpdateDownAppService.class, download).create().startCommand(0, 1);
        android.app.DownloadManager manager = (android.app.DownloadManager) dialog.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        // Index 0 is the first request the service queued with the download manager.
        android.app.DownloadManager.Request queued = org.robolectric.Shadows.shadowOf(manager).getRequest(0);
        assertEquals(at("/files/chinaacc-2.0.apk"), org.robolectric.Shadows.shadowOf(queued).getUri().toString());
        assertTrue(org.robolectric.Shadows.shadowOf(queued).getDestination().getPath().contains("/" + Environment.DIRECTORY_DOWNLOADS + "/"));
        // The package behind that address must be served as 8192 characters, so the queued address
        // points at a real file.
        assertEquals(8192, fetch(at("/files/chinaacc-2.0.apk")).length());
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void theSettingsScreenShowsItsEntriesWithTheServersAppsOnTheFirstVisit() throws Exception {
        final SettingAct settings = start(SettingAct.class);
        // The first recommended entry only reads "题库" once the server's app list has reached the
        // screen, so drawing waits for it.
        waitFor(() -> "题库".equals(((TextView) settings.findViewById(R.id.recommand_app_1)).getText().toString()));
        draw(settings, "settings");
        assertOnScreen(settings, R.id.iv_head_left, R.id.switch_on_off, R.id.chat_switch_on_off, R.id.message_rl, R.id.clean_cache,
                R.id.feedback, R.id.check_update, R.id.share, R.id.about, R.id.recommend, R.id.recommand_app_1, R.id.setting_more, R.id.exit);
        // each entry leads on
        settings.findViewById(R.id.message_rl).performClick();
        assertEquals("暂无消息", toastText());
        // The two arrays are parallel: the i-th clicked entry must open a screen whose header
        // shows the i-th title.
        int[] entries = { R.id.feedback, R.id.about, R.id.recommend, R.id.setting_more };
        String[] titles = { settings.getString(R.string.feedback), "关于", "精品推荐", "推荐应用" };
        for (int i = 0; i < entries.length; i++) {
            settings.findViewById(entries[i]).performClick();
            // Each started intent is opened as its own activity and only its header title is
            // compared.
            assertEquals(titles[i], ((TextView) open(nextStarted(settings)).get().findViewById(R.id.tv_head_title)).getText().toString());
        }
    }

    @Test
    public void switchesAreKeptAndTakeEffect() throws Exception {
        // The controller is kept, unlike with `start`, so that the activity can be paused by hand.
        ActivityController<SettingAct> controller = Robolectric.buildActivity(SettingAct.class).setup();
        SettingAct settings = controller.get();
        // Both switches are clicked once from their defaults; the asserts after the restart expect
        // both to end up off.
        settings.findViewById(R.id.switch_on_off).performClick();
        settings.findViewById(R.id.chat_switch_on_off).performClick();
        // with the study switch off, time on a screen is not counted
        long counted = UserPrefs.getInstance().getTotalUseTime();
        // The clock moves 90 seconds before the pause; had the time on screen been counted, the
        // pause would have raised the total.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofSeconds(90));
        controller.pause();
        assertEquals(counted, UserPrefs.getInstance().getTotalUseTime());
        // a restart reads both back
        resetSingletons();
        assertFalse(UserPrefs.getInstance().isStudySwitch());
        assertFalse(UserPrefs.getInstance().isChatMessageSwitch());
    }

    @Test
    public void clearingTheCacheDeletesTheCachedPictures() throws Exception {
        // Storage is mounted first because the cover is expected under the external storage
        // directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // a textbook's cover shown on the home tab is cached
        chooseTextbook(0);
        // The cache file is looked up by the first book's cover address, the picture the home tab
        // loads.
        final File cover = ImageLoader.getInstance().getDiscCache().get(server.data.getJSONArray("books").getJSONObject(0).getString("bookURL"));
        waitFor(() -> cover.exists());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "chinaacc/image"), cover.getParentFile());
        // The clear runs within the click, since the file is checked straight after it without
        // waiting.
        start(SettingAct.class).findViewById(R.id.clean_cache).performClick();
        assertFalse(cover.exists());
        assertEquals("缓存已清除", toastText());
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void recommendedAppsAreSavedListedAndOpenTheirDownload() throws Exception {
        // with none from the server, the settings screen offers its own three, downloaded over https
        org.json.JSONArray apps = server.data.getJSONArray("apps");
        // The server's apps are swapped for an empty list, and the `finally` puts them back even
        // if an assertion fails, so the later steps and tests see the original list.
        server.data.put("apps", new org.json.JSONArray());
        try {
            SettingAct fallback = start(SettingAct.class);
            settle();
            fallback.findViewById(R.id.recommand_app_1).performClick();
            // With no server apps, the first entry falls back to an https download address.
            assertEquals("https://www.portal.example/android/app.apk", nextStarted(fallback).getDataString());
        } finally {
            server.data.put("apps", apps);
        }
        SettingMoreAppActivity more = start(SettingMoreAppActivity.class);
        final ListView list = (ListView) more.findViewById(R.id.lv_recommend);
        // four apps, three a row
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        draw(more, "more-apps");
        assertOnScreen(more, R.id.iv_head_left, R.id.tv_head_title, R.id.lv_recommend);
        // each with its picture
        final String icon = server.data.getJSONArray("apps").getJSONObject(0).getString("appUrl");
        waitFor(() -> ImageLoader.getInstance().getDiscCache().get(icon).exists());
        // Waits until the apps are saved locally, because the settings screen opened below reads
        // them from there.
        waitFor(() -> new MoreAppDao(more).hasApps());
        // Row 1 holds only the fourth app (row 0 has apps 0 to 2), and its first icon opens that
        // app's download, `tax.apk`.
        list.getAdapter().getView(1, null, list).findViewById(R.id.iv_appicon1).performClick();
        assertEquals(at("/files/tax.apk"), nextStarted(more).getDataString());
        // the settings screen shows the top three, short names first
        SettingAct settings = start(SettingAct.class);
        // The settings screen now shows the saved apps without waiting, since they were stored
        // before it started.
        assertEquals("题库", ((TextView) settings.findViewById(R.id.recommand_app_1)).getText().toString());
        assertEquals("财会资讯", ((TextView) settings.findViewById(R.id.recommand_app_3)).getText().toString());
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void recommendedPageOpensInTheWebScreen() throws Exception {
        SettingAct settings = start(SettingAct.class);
        settings.findViewById(R.id.recommend).performClick();
        Intent page = nextStarted(settings);
        WebActivity web = (WebActivity) open(page).get();
        draw(web, "web");
        assertOnScreen(web, R.id.iv_head_left, R.id.tv_head_title);
        assertEquals("精品推荐", ((TextView) web.findViewById(R.id.tv_head_title)).getText().toString());
        // The web view must have loaded exactly the address passed in the intent's "Url" extra.
        assertEquals(page.getStringExtra("Url"), org.robolectric.Shadows.shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        // Fetching that address checks that the server's page itself carries the same title.
        assertTrue(fetch(page.getStringExtra("Url")).contains("精品推荐"));
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void pushMessagesAreListedDeletedAndExecuted() throws Exception {
        MsgActivity none = start(MsgActivity.class);
        settle();
        // On a first visit with no stored messages, the fragment's empty-state text is visible.
        android.view.View empty = ((HistoryFragment) none.getSupportFragmentManager().findFragmentById(R.id.container)).getView().findViewById(R.id.tv);
        assertEquals(android.view.View.VISIBLE, empty.getVisibility());
        assertEquals("暂无消息", ((TextView) empty).getText().toString());
        // Each row is {id, title, action, data}; the title doubles as the message text.
        for (String[] m : new String[][] { { "1", "第一条", "url", at("/share/app") }, { "2", "第二条", "url", at("/share/credits") } }) {
            ContentValues v = new ContentValues();
            v.put("msg_id", m[0]);
            v.put("title", m[1]);
            v.put("message", m[1]);
            v.put("action", m[2]);
            v.put("data", m[3]);
            v.put("state", 0);
            // The date is now plus the id, so message 2 is always the later one and is listed
            // first.
            v.put("date", System.currentTimeMillis() + Integer.parseInt(m[0]));
            RuntimeEnvironment.getApplication().getContentResolver().insert(JPushHistoryContentProvider.historyUri, v);
        }
        MsgActivity msg = start(MsgActivity.class);
        settle();
        HistoryFragment history = (HistoryFragment) msg.getSupportFragmentManager().findFragmentById(R.id.container);
        final ListView list = history.getListView();
        // the header layout is row 0; newest first
        waitFor(() -> list.getAdapter().getCount() == 4);
        draw(msg, "messages");
        assertOnScreen(msg, R.id.iv_head_left, R.id.tv_head_title, R.id.container);
        // Child 1 is the newest message; with state 0 its state mark must be shown.
        assertTrue(list.getChildAt(1).findViewById(R.id.state).isShown());
        assertEquals(android.view.View.GONE, history.getView().findViewById(R.id.tv).getVisibility());
        // Deleting row 1 removes the newest message, "第二条", and the list must shrink by one.
        assertTrue(history.deleteItem(1));
        waitFor(() -> list.getAdapter().getCount() == 3);
        // After that delete, row 1 is the older message, "第一条", whose "url" action must open its
        // data address `/share/app`.
        history.executeAction(1);
        Intent web = nextStarted(msg);
        assertEquals(at("/share/app"), web.getDataString());
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aboutShowsTheVersion() throws Exception {
        AboutAct about = start(AboutAct.class);
        draw(about, "about");
        assertOnScreen(about, R.id.iv_head_left, R.id.tv_head_title, R.id.app_name);
        // The app name view must include the version text "1.0".
        assertTrue(((android.widget.TextView) about.findViewById(R.id.app_name)).getText().toString().contains("1.0"));
    }
}
