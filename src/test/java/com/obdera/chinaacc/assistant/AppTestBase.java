package com.obdera.chinaacc.assistant;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import com.obdera.chinaacc.assistant.app.entity.PageExtra;
import com.obdera.chinaacc.assistant.app.settings.UserPrefs;
import com.obdera.chinaacc.assistant.app.ui.LoginAct;
import com.obdera.chinaacc.assistant.app.util.CustomToast;
import com.obdera.chinaacc.assistant.faq.data.FaqAnswerCounter;
import com.obdera.chinaacc.assistant.faq.data.FaqReadStatusUploader;
import com.obdera.chinaacc.assistant.huanxin.ui.ChatActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import server.StubServer;

/** Starts the stand-in server once and drives the app's main looper while requests run. */
public abstract class AppTestBase {

    /**
     * Static, so each sandbox's class loader has its own copy, and it is kept across the tests of
     * that sandbox.
     */
    protected static StubServer server;

    /** The open screens declared singleTask, by class name. */
    private static final Map<String, ActivityController<?>> singleTasks = new HashMap<String, ActivityController<?>>();

    /**
     * Each sandbox of this JVM (one a graphics mode) has its own server object; the one whose
     * sandbox runs the test holds the port.
     */
    @Before
    public void startServer() throws Exception {
        // The system properties are shared by every sandbox in the JVM, so they record which
        // sandbox's server is the running one.
        Object running = System.getProperties().get("stub.server");
        // A server starts only when this sandbox has none or another sandbox's server is running.
        // Otherwise the running one is kept from test to test.
        if (server == null || running != server) {
            // The running object comes from another sandbox's class loader, so it cannot be cast
            // to this StubServer. AutoCloseable is a JDK type, and every loader shares it.
            if (running != null) {
                ((AutoCloseable) running).close();
            }
            // This sandbox's object is reused if it has one. Whatever start returns becomes the
            // server recorded below.
            server = (server == null ? new StubServer() : server).start();
            System.getProperties().put("stub.server", server);
        }
    }

    /** Singletons keep the previous test's application; each test starts a fresh one. */
    @Before
    public void resetSingletons() throws Exception {
        // an endless loading spinner would otherwise run its frames at one instant
        ShadowChoreographer.setPaused(true);
        // Controllers from the previous test belong to its application, so open must not hand them
        // on.
        singleTasks.clear();
        // The chat client is a singleton too. Without the logout the previous user stays current,
        // and a wait on getCurrentUser would pass at once.
        com.easemob.chat.EMChatManager.getInstance().logout();
        PageExtra.setLoggedIn(false);
        PageExtra.setUid("");
        PageExtra.setSid("");
        PageExtra.setUserName("");
        // With frames paused, each frame waits 16 ms of looper time, so idleFor(100 ms) runs about
        // six of them.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // Each static field is set to null so no object of the previous test is reused.
        // ChatActivity keeps its open screen in currentInstance, the others in instance. A renamed
        // field throws NoSuchFieldException in every test.
        for (Class<?> c : new Class<?>[] { UserPrefs.class, CustomToast.class, ChatActivity.class, FaqAnswerCounter.class, FaqReadStatusUploader.class }) {
            Field f = c.getDeclaredField(c == ChatActivity.class ? "currentInstance" : "instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // the host binds the picture upload service
        android.app.Service upload = Robolectric.buildService(com.obdera.chinaacc.assistant.app.uploadimg.UploadService.class).create().get();
        // Robolectric's bindService then connects with this binder. Without it, the host's bind
        // gets no connection.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(upload, upload.getClass()), upload.onBind(null));
    }

    /** The image loader keeps its configuration (and so the folders of the test that set it up) until it is destroyed. */
    @After
    public void stopImageLoader() {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().destroy();
    }

    /** Runs the main looper until the condition holds, or fails after 20 s. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time, while each round moves the looper clock 100 ms. With at
        // least 20 ms of sleep per round, that is up to about 1000 rounds, about 100 s of looper
        // time.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                // toastText is null when no toast was shown, and the message then reads null.
                throw new AssertionError("condition not reached; latest toast: " + toastText());
            }
            // The looper runs in virtual time. The real sleep gives network threads time to post
            // their replies.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for a while, so that replies already on their way arrive. */
    protected static void settle() throws Exception {
        // Ten rounds give 1 s of looper time and at least 0.5 s of real time. This waits the same
        // length whatever happens, with no condition to end it early.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** The next activity the given one started, or null. */
    protected static Intent nextStarted(Activity activity) {
        // Each call takes the next intent off Robolectric's queue, which is one queue for the
        // whole application, not per activity. It returns null once the queue is empty.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The text of the latest toast, plain or with an icon. */
    protected static String toastText() {
        android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
        // The app's own toast layout holds its text in tips_msg. A plain toast falls through to
        // its text.
        if (t != null && t.getView() != null && t.getView().findViewById(R.id.tips_msg) != null) {
            return ((android.widget.TextView) t.getView().findViewById(R.id.tips_msg)).getText().toString();
        }
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    protected static LoginAct login(String account, String password) {
        // opened from the main screen's study tab, with the tab history
        ArrayList<String> tabs = new ArrayList<String>(Arrays.asList("1", "3"));
        // setup runs create, start and resume. The click only sends the request, so callers wait
        // for its outcome.
        return fillLogin(Robolectric.buildActivity(LoginAct.class,
                new Intent().putStringArrayListExtra("select", tabs)).setup().get(), account, password);
    }

    /** Fills the login form and taps 登录. */
    private static LoginAct fillLogin(LoginAct act, String account, String password) {
        ((EditText) act.findViewById(R.id.user_account)).setText(account);
        ((EditText) act.findViewById(R.id.user_password)).setText(password);
        act.findViewById(R.id.login).performClick();
        return act;
    }

    /**
     * Opens a started intent as the system does: the screen is looked up in the manifest, and a
     * singleTask screen already open gets the intent through onNewIntent.
     */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> ActivityController<T> open(Intent intent) throws Exception {
        // The intent must name a component. getActivityInfo throws NameNotFoundException for a
        // screen not in the manifest.
        android.content.pm.ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getActivityInfo(intent.getComponent(), 0);
        boolean singleTask = info.launchMode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK;
        ActivityController<T> open = (ActivityController<T>) singleTasks.get(info.name);
        // A singleTask screen destroyed since it was opened is built again, and the new one
        // replaces the map entry.
        if (singleTask && open != null && !open.get().isDestroyed()) {
            // It is paused around onNewIntent, as the system delivers it to a resumed screen.
            return open.pause().newIntent(intent).resume();
        }
        // Screens of any other launch mode are built anew on every call.
        ActivityController<T> controller = Robolectric.buildActivity((Class<T>) Class.forName(info.name), intent).setup();
        if (singleTask) {
            singleTasks.put(info.name, controller);
        }
        return controller;
    }

    /** The main screen, opened as the launcher's screens open it. */
    protected static ActivityController<com.obdera.chinaacc.assistant.app.ui.MainAct> openMain() throws Exception {
        return open(new Intent(RuntimeEnvironment.getApplication(), com.obdera.chinaacc.assistant.app.ui.MainAct.class));
    }

    /** Lays the screen out at 480x800, draws it (for a test under GraphicsMode NATIVE) and saves target/NAME.png to look at. */
    protected static android.graphics.Bitmap draw(Activity activity, String name) throws Exception {
        // a window is attached at its first frame
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return draw(activity.getWindow().getDecorView(), name);
    }

    /** The same for a view of its own window, such as a popup's. */
    protected static android.graphics.Bitmap draw(android.view.View root, String name) throws Exception {
        // Exact specs force 480x800 whatever size the window reports, so every saved picture has
        // the same size.
        root.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // The path is relative to the working folder. The target folder must exist, or
        // FileNotFoundException is thrown. A file of the same name is overwritten.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return bitmap;
    }

    /** Fails unless each view is on the screen's 480x800 with a size, as a user can see and tap it. */
    protected static void assertOnScreen(Activity activity, int... ids) {
        for (int id : ids) {
            // An id missing from the layout gives null here, and the next line throws
            // NullPointerException.
            android.view.View v = activity.findViewById(id);
            int[] at = new int[2];
            v.getLocationInWindow(at);
            // Only the top-left corner is checked against 480x800, so a view that starts on the
            // screen passes even if it runs past the edge.
            if (!v.isShown() || v.getWidth() == 0 || v.getHeight() == 0 || at[1] >= 800 || at[0] >= 480) {
                throw new AssertionError(activity.getResources().getResourceEntryName(id) + " is not on the screen: "
                        + v.getWidth() + "x" + v.getHeight() + " at " + at[0] + "," + at[1]);
            }
        }
    }

    /** The text view under root whose text is the given text, else the first whose text holds it; null if none. */
    protected static android.widget.TextView findByText(android.view.View root, String text) {
        java.util.List<android.widget.TextView> holding = new ArrayList<android.widget.TextView>();
        // pop takes from the front and add appends, so views are visited breadth first. The
        // partial match returned is the shallowest one, and an exact match anywhere wins over it.
        java.util.Deque<android.view.View> next = new java.util.ArrayDeque<android.view.View>(Arrays.asList(root));
        while (!next.isEmpty()) {
            android.view.View v = next.pop();
            if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().contains(text)) {
                if (((android.widget.TextView) v).getText().toString().equals(text)) {
                    return (android.widget.TextView) v;
                }
                holding.add((android.widget.TextView) v);
            }
            for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                next.add(((android.view.ViewGroup) v).getChildAt(i));
            }
        }
        return holding.isEmpty() ? null : holding.get(0);
    }

    /** The stand-in server's address of the path, on the port of the app's setting. */
    protected static String at(String path) throws Exception {
        return "http://localhost:" + StubServer.port() + path;
    }

    /** The page at the address, as a web screen fetches it (through the JVM's proxy setting). */
    protected static String fetch(String address) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(address).openConnection();
        // Any status but 200 fails the test here, before the body is read.
        assertEquals(200, c.getResponseCode());
        try (java.io.InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** Opens the login screen of a started intent and logs in; waits for what it opens or its close. */
    protected static LoginAct logInOn(Intent toLogin, String account, String password) throws Exception {
        final LoginAct login = fillLogin((LoginAct) open(toLogin).get(), account, password);
        // Either outcome ends the wait: a screen started by the login, or the login closing
        // itself.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || login.isFinishing());
        return login;
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** The home tab's page of its first textbook, as the gallery built it. */
    protected static android.view.View firstBookPage(Activity main) throws Exception {
        // Each name is a field declared on the current object's runtime class. A rename throws
        // NoSuchFieldException, and an empty items list makes get(0) throw
        // IndexOutOfBoundsException.
        Object at = main;
        for (String field : new String[] { "homeFragment", "homeContentView", "items" }) {
            Field f = at.getClass().getDeclaredField(field);
            f.setAccessible(true);
            at = f.get(at);
        }
        return ((com.obdera.chinaacc.assistant.app.view.BookGalleryHolder) ((java.util.List<?>) at).get(0)).getView();
    }

    /** From the launcher: the first start, then the login of a seed user. */
    protected static void startAndLogIn(String account) throws Exception {
        start(com.obdera.chinaacc.assistant.app.ui.SplashAct.class);
        settle();
        // The seed users share the password abc123.
        final LoginAct login = login(account, "abc123");
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        settle();
        // This drains every started intent, the splash's included since the queue is shared, so
        // later nextStarted calls see only what the test opens.
        while (nextStarted(login) != null) {
            // the screens the start and the login opened
        }
    }

    /** The textbook choice of the first start: the first major's books of those places, then 下一步 to the main screen, which studies the first. */
    protected static com.obdera.chinaacc.assistant.app.ui.MainAct chooseTextbook(int... books) throws Exception {
        final com.obdera.chinaacc.assistant.app.ui.SelectMajorAct select = start(com.obdera.chinaacc.assistant.app.ui.SelectMajorAct.class);
        final android.widget.ExpandableListView majors = (android.widget.ExpandableListView) select.findViewById(R.id.major_list);
        // The lists fill in later, so the waits come first: two majors, then three books under the
        // first one, before any click.
        waitFor(() -> majors.getExpandableListAdapter() != null && majors.getExpandableListAdapter().getGroupCount() == 2);
        majors.performItemClick(null, 0, 0);
        waitFor(() -> majors.getExpandableListAdapter().getChildrenCount(0) == 3);
        // Books are child positions within the first major, 0 to 2.
        for (int book : books) {
            HomeTest.clickChild(majors, 0, book);
        }
        select.findViewById(R.id.tv_head_right).performClick();
        // The screen that 下一步 started must be the main screen, or the cast fails.
        return (com.obdera.chinaacc.assistant.app.ui.MainAct) open(nextStarted(select)).get();
    }

    /** Types the question on the ask screen and sends it; gives what the server kept. */
    protected static org.json.JSONObject ask(android.app.Activity ask, String question) throws Exception {
        // The new question is appended, so its index equals the length before the send.
        final int asked = server.data.getJSONArray("faqs").length();
        ((EditText) ask.findViewById(R.id.ask_content)).setText(question);
        Thread.sleep(600); // a tap within 500 ms of the last one is ignored
        ask.findViewById(R.id.tv_head_right).performClick();
        waitFor(() -> server.data.getJSONArray("faqs").length() == asked + 1);
        return server.data.getJSONArray("faqs").getJSONObject(asked);
    }

    /** Drops the questions asked after the seed's first ones. */
    protected static void dropAskedAfter(int asked) throws Exception {
        // remove shifts later entries down, so removing at the same index drops the tail. Nothing
        // is removed when the array holds asked entries or fewer.
        while (server.data.getJSONArray("faqs").length() > asked) {
            server.data.getJSONArray("faqs").remove(asked);
        }
    }

    /** A textbook of the server's list kept on the device and chosen, as the textbook choice leaves it. */
    protected static void subscribe(String bookId) throws Exception {
        org.json.JSONArray books = server.data.getJSONArray("books");
        for (int i = 0; i < books.length(); i++) {
            org.json.JSONObject served = books.getJSONObject(i);
            // Every matching entry is saved. An id not on the server's list saves nothing and
            // raises no error.
            if (bookId.equals(served.getString("bookID"))) {
                com.obdera.chinaacc.assistant.app.entity.Book book = new com.obdera.chinaacc.assistant.app.entity.Book();
                book.setBookId(bookId);
                book.setBookName(served.getString("bookName"));
                book.setBoardId(served.getString("boardID"));
                book.setBookOfMajorId(served.getString("majorID"));
                book.setBookState(served.getString("status"));
                new com.obdera.chinaacc.assistant.app.dao.BookDao().saveBooks(Arrays.asList(book));
                new com.obdera.chinaacc.assistant.app.dao.SubscribeDao().saveSubscriptions(Arrays.asList(book), true);
            }
        }
    }
}
