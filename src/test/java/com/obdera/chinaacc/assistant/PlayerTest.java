/*
 * Tests the video player, opened from a scanned question's free course, with Robolectric's
 * ShadowMediaPlayer standing in for the platform player. openFreeCourse installs a media info
 * provider: local files get a minute of media at once, while network sources are requested from
 * the stub server and count as playable only on HTTP 200. It records each created player's shadow,
 * drives the question detail's free-view dialog to start the player, then fires the surface
 * callbacks by hand. The static fields media, screen and preparation carry state from that setup
 * into each test. The tests cover play, pause, seek and resume history, gestures, the lock and the
 * exit popup, the notes web view, an encrypted offline download, and failover to another video
 * host.
 */
package com.obdera.chinaacc.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.SeekBar;

import com.obdera.chinaacc.assistant.app.entity.PageExtra;
import com.obdera.chinaacc.assistant.search.player.PlayController;
import com.obdera.chinaacc.assistant.search.player.download.DownloadDao;
import com.obdera.chinaacc.assistant.search.ui.ScanQuestionDetailActivity;
import com.obdera.frame.player.paper.PaperUI;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest extends AppTestBase {

    /**
     * Holds the shadow of the most recently created player; it is cleared before each open so that
     * waits only see the new player.
     */
    private static ShadowMediaPlayer media;
    /**
     * Holds the controller of the last player built, so tests can drive its lifecycle.
     */
    private static org.robolectric.android.controller.ActivityController<PlayController> screen;
    /** How long the host takes to prepare the next media: -1, until told. */
    private static int preparation;

    /** A seed question's free course, opened in the player; the host's media player knows what
     *  the server serves (a minute of video) and makes the surface. */
    private static PlayController openFreeCourse() throws Exception {
        // Row 0 is the first course listed for the seed question.
        return openFreeCourse(0);
    }

    /** The same with the course of that row. */
    private static PlayController openFreeCourse(int row) throws Exception {
        media = null;
        // Provider answers per data source: an existing file gets 60000 ms with no preparation
        // delay; anything else is requested over HTTP, with a null answer for a non-200 reply or
        // any exception.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                // The source's address is read from its private dataSource field.
                String url = ReflectionHelpers.getField(source, "dataSource");
                if (new File(url).isFile()) {
                    return new ShadowMediaPlayer.MediaInfo(60000, 0);
                }
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                // The info takes the current preparation delay, which is then reset to 0, so only
                // the first network source after setting it gets the delay, even if that source
                // then fails.
                ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(60000, preparation);
                preparation = 0;
                return c.getResponseCode() == 200 ? info : null;
            } catch (Exception e) {
                return null;
            }
        });
        // Each new player's shadow replaces media, so after a failover media is the newest player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> media = shadow);
        ScanQuestionDetailActivity detail = ScanTest.questionDetail();
        // An empty freeViews object resets the server's free-view quota, so the dialog offers the
        // free view.
        server.data.put("freeViews", new org.json.JSONObject());
        ScanTest.courses(detail).performItemClick(null, row, row);
        // The free-view button is found by its label in the latest dialog's window.
        findByText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "免费看课").performClick();
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent started = nextStarted(detail);
        // setup takes the activity through create, start and resume.
        screen = Robolectric.buildActivity(PlayController.class, started).setup();
        PlayController player = screen.get();
        SurfaceView surface = (SurfaceView) player.findViewById(R.id.surfaceView);
        assertTrue(surface.isShown());
        // Each callback registered on the fake holder is given surfaceCreated by hand, and only
        // then does the player get its surface.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(shadowOf(surface).getFakeSurfaceHolder());
        }
        return player;
    }

    @Test
    public void aFreeCoursePlaysFromTheVideoHostAndPausesAndSeeks() throws Exception {
        startAndLogIn("zhangsan");
        PlayController player = openFreeCourse();
        waitFor(() -> media != null && media.getState() == ShadowMediaPlayer.State.STARTED);
        // the video host's address moved to the host the server named, with the login's session
        String url = ReflectionHelpers.getField(media.getDataSource(), "dataSource");
        // The address must be on the stub server's /video/ path and carry the login's non-empty
        // sid as its first query parameter, followed by another one.
        assertTrue(url, url.startsWith(at("/video/"))
                && url.contains("?sid=" + PageExtra.getSid() + "&")
                && PageExtra.getSid().length() > 0);
        // pause, then play again
        player.findViewById(R.id.playButton).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, media.getState());
        player.findViewById(R.id.playButton).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, media.getState());
        // the bar seeks to where it is let go, within the video's minute
        SeekBar bar = (SeekBar) player.findViewById(R.id.trackSeekbar);
        // setProgress alone does not seek; the listener's onStopTrackingTouch is called directly
        // to stand for letting go at 30000.
        bar.setProgress(30000);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        waitFor(() -> media.getCurrentPositionRaw() >= 30000);
        // A max of 60000 matches the provider's 60000 ms duration, so the bar's units are
        // milliseconds and 30000 is the video's midpoint.
        assertEquals(60000, bar.getMax());
        // leaving keeps the position, to start from next time
        screen.pause().stop().destroy();
        // The history is keyed by the play model's current title, read by reflection after destroy
        // so that what the player saved on leaving is checked.
        String title = ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(player, "playModel"), "getCurrentTitle");
        assertTrue(com.obdera.chinaacc.assistant.app.settings.UserPrefs.getInstance().getVideoPlayHistory(title) >= 30000);
    }

    @Test
    public void theHelpTheSwipeTheLockAndTheExitPopup() throws Exception {
        PlayController player = openFreeCourse();
        waitFor(() -> media != null && media.getState() == ShadowMediaPlayer.State.STARTED);
        // the first-run help goes on a tap, and stays gone
        android.view.View help = player.findViewById(R.id.helpImageView);
        assertTrue(help.isShown());
        help.performClick();
        assertEquals(android.view.View.GONE, help.getVisibility());
        // A value of 1 in the player preferences records that the help was dismissed, which is
        // what keeps it gone.
        assertEquals(1, com.obdera.chinaacc.assistant.search.player.utils.PlayerPrefs.getInstance().getPlayer());
        // a swipe to the right over half the screen: fast-forward by a fiftieth of the video
        SurfaceView surface = (SurfaceView) player.findViewById(R.id.surfaceView);
        int from = media.getCurrentPositionRaw();
        // A half-width swipe on a 60000 ms video should move ahead at least 1200 ms, a fiftieth of
        // the duration, and show the fast-forward image.
        swipe(surface, 0.5f);
        assertEquals(R.drawable.fast_foward, shadowOf(((android.widget.ImageView) player.findViewById(R.id.operation_bg)).getDrawable()).getCreatedFromResId());
        waitFor(() -> media.getCurrentPositionRaw() >= from + 1200);
        // an upward swipe turns the sound up; the battery's level is shown
        android.media.AudioManager audio = (android.media.AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
        // The volume starts at 0 so that any rise shows; the drag at x 10 goes from y 300 up to y
        // 100.
        audio.setStreamVolume(android.media.AudioManager.STREAM_MUSIC, 0, 0);
        surface.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 300, 0));
        surface.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_MOVE, 10, 100, 0));
        surface.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 20, android.view.MotionEvent.ACTION_UP, 10, 100, 0));
        assertTrue(audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC) > 0);
        // Level 50 of scale 100 must show as "50%".
        player.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 50).putExtra("scale", 100).putExtra("status", 3));
        settle();
        assertEquals("50%", ((android.widget.TextView) player.findViewById(R.id.sysBatteryText)).getText().toString());
        // locked, a swipe seeks nothing
        player.findViewById(R.id.imageLock).performClick();
        // The lock click must show its toast text.
        assertEquals("已锁屏", toastText());
        int at = media.getCurrentPositionRaw();
        // A negative share starts the swipe at three quarters of the width and moves left, which
        // would seek back if the lock let it through.
        swipe(surface, -0.5f);
        settle();
        // The position may only have stayed or moved on with playback, never back.
        assertTrue(media.getCurrentPositionRaw() >= at);
        // The second click unlocks, so the back key below is handled.
        player.findViewById(R.id.imageLock).performClick();
        // back asks first, pausing; exit closes the player
        player.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        assertEquals(ShadowMediaPlayer.State.PAUSED, media.getState());
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.bt_exit).performClick();
        assertTrue(player.isFinishing());
    }

    /** The notes' page as the player shows it, once its blank page has loaded. */
    private static PaperUI notes(PlayController player) {
        // The notes view is taken as the first child of paperView.
        PaperUI paper = (PaperUI)
                ((android.view.ViewGroup) player.findViewById(R.id.paperView)).getChildAt(0);
        // The blank page's load finish is reported by hand, which is what lets the notes content
        // be pushed into the page.
        shadowOf(paper).getWebViewClient().onPageFinished(paper, "file:///android_asset/blank.html");
        return paper;
    }

    private static String shown(PaperUI paper) {
        String url = shadowOf(paper).getLastLoadedUrl();
        // For a setContent call, the 23-character prefix "javascript:setContent('" and the closing
        // "')" are stripped and the rest unescaped, so the test can search the notes text; any
        // other URL is returned as it is.
        return url.startsWith("javascript:setContent('") ? com.obdera.lib.codec.EscapeUtil.unescape(url.substring(23, url.length() - 2)) : url;
    }

    @Test
    public void theNotesShowTheVideosOwnSeekItFollowItAndKeepTheirSize() throws Exception {
        PlayController player = openFreeCourse();
        waitFor(() -> media != null && media.getState() == ShadowMediaPlayer.State.STARTED);
        // 讲义 shows the notes of this video, from the new API; 视频 goes back
        android.widget.Button paperButton = (android.widget.Button) player.findViewById(R.id.paper_btn);
        paperButton.performClick();
        assertTrue(player.findViewById(R.id.paperLayout).isShown());
        // While the notes are shown, the button's label switches to the one that leads back to the
        // video.
        assertEquals("视频", paperButton.getText().toString());
        final PaperUI paper = notes(player);
        waitFor(() -> shown(paper).contains("二、由企业拥有或者控制"));
        // a tap on a node seeks the video to its time
        Object bridge = shadowOf(paper).getJavascriptInterface("js");
        java.lang.reflect.Method sync = bridge.getClass().getMethod("syncPlayer", String.class);
        sync.setAccessible(true);
        sync.invoke(bridge, "00:00:40");
        // "00:00:40" must seek to at least 40000 ms.
        waitFor(() -> media.getCurrentPositionRaw() >= 40000);
        // and the notes follow the video
        waitFor(() -> "javascript:setDIV('n7001_3')".equals(shadowOf(paper).getLastLoadedUrl()));
        // the text size changes and is kept
        int size = com.obdera.frame.player.PlayerSettings.getInstance().getPaperTextSize();
        player.findViewById(R.id.player_txt_smaller).performClick();
        // The smaller-text button must lower the kept size below its starting value.
        assertTrue(com.obdera.frame.player.PlayerSettings.getInstance().getPaperTextSize() < size);
        paperButton.performClick();
        assertTrue(!player.findViewById(R.id.paperLayout).isShown());
        assertEquals("讲义", paperButton.getText().toString());
    }

    @Test
    public void notesTheNewApiHasNotComeFromTheOldOne() throws Exception {
        // Row 1's course has its notes only from the old API, so this checks that they are still
        // shown.
        PlayController player = openFreeCourse(1);
        player.findViewById(R.id.paper_btn).performClick();
        final PaperUI paper = notes(player);
        waitFor(() -> shown(paper).contains("该资源的成本或者价值能够可靠地计量"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aDownloadedVideoPlaysWithItsNotesFromItsFilesOffline() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is set before the download is queued.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        PlayController player = openFreeCourse();
        waitFor(() -> media != null && media.getState() == ShadowMediaPlayer.State.STARTED);
        player.findViewById(R.id.helpImageView).performClick();
        draw(player, "player");
        String address = player.getIntent().getStringExtra("cwareUrl");
        // The bytes the server serves are read directly, for comparing with what is kept and what
        // is played.
        byte[] served = new URL(address).openStream().readAllBytes();
        // 下载 queues the video; the download service fetches it with its notes and keeps it encrypted
        player.findViewById(R.id.download_btn).performClick();
        // The started service is resolved through the package manager and created under
        // Robolectric; only create is called on it.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        String name = player.getPackageManager().getServiceInfo(service.getComponent(), 0).name;
        Robolectric.buildService(Class.forName(name).asSubclass(android.app.Service.class), service).create();
        File dir = new File(PageExtra.getDownloadPath(), player.getIntent().getStringExtra("cwareID"));
        DownloadDao downloads = new DownloadDao(player);
        // The download is done once its type reads 1, the notes file exists and no plain video
        // file is left.
        waitFor(() -> downloads.getDownloadType(dir.getName(), address) == 1 && new File(dir, "paper.xml").exists()
                && !new File(dir, "videofile.mp4").exists());
        // The kept file must differ from the served bytes, so it is not stored as plain video.
        assertTrue(!Arrays.equals(served, Files.readAllBytes(new File(dir, "videofile.dat").toPath())));
        // no network and no server: the player opened again plays the file and shows the kept notes
        shadowOf(cm).setActiveNetworkInfo(null);
        server.stop();
        System.getProperties().remove("stub.server");
        media = null;
        // The player is reopened with the same intent, and its surface callbacks are fired again
        // as in openFreeCourse.
        PlayController offline = AppTestBase.<PlayController>open(player.getIntent()).get();
        SurfaceView surface = (SurfaceView) offline.findViewById(R.id.surfaceView);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(shadowOf(surface).getFakeSurfaceHolder());
        }
        waitFor(() -> media != null && media.getState() == ShadowMediaPlayer.State.STARTED);
        String source = ReflectionHelpers.getField(media.getDataSource(), "dataSource");
        // Offline, the source must be the plain video file in the download folder, and its bytes
        // must equal the served ones.
        assertEquals(new File(dir, "videofile.mp4").getPath(), source);
        assertTrue(Arrays.equals(served, Files.readAllBytes(new File(source).toPath())));
        offline.findViewById(R.id.paper_btn).performClick();
        final PaperUI paper = notes(offline);
        waitFor(() -> shown(paper).contains("二、由企业拥有或者控制"));
    }

    /** A horizontal swipe over the surface's upper part, by the given share of its width. */
    private static void swipe(SurfaceView surface, float share) {
        // Positive shares start at a quarter of the width and negative ones at three quarters, so
        // a half swipe stays on screen; with a width of 480, a share of 0.5 goes from 120 to 360
        // and one of -0.5 from 360 to 120.
        float w = surface.getContext().getResources().getDisplayMetrics().widthPixels, x = w / 4 + (share < 0 ? w / 2 : 0);
        // y stays at 10, near the top, and the events are 10 ms apart.
        surface.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, 10, 0));
        surface.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_MOVE, x + w * share, 10, 0));
        surface.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 20, android.view.MotionEvent.ACTION_UP, x + w * share, 10, 0));
    }

    @Test
    public void aVideoHostThatFailsGivesWayToTheNextOfTheList() throws Exception {
        // A delay of -1 leaves the first host's media preparing until something else happens; the
        // provider then resets the delay to 0 for the next source.
        preparation = -1;
        openFreeCourse();
        waitFor(() -> media != null && media.getState() == ShadowMediaPlayer.State.PREPARING);
        // An error on the preparing player must make the app try the next host, whose media
        // prepares at once, so a new player reaches STARTED.
        media.invokeErrorListener(1, 0);
        waitFor(() -> media.getState() == ShadowMediaPlayer.State.STARTED);
    }
}
