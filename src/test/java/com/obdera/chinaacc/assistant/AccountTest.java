/*
 * Drives the account screens under Robolectric against the test server held in the base class. It
 * covers login and its refusals, logging in again from the splash screen online and offline,
 * changing and resetting a password, logout, and native and web registration. Most flows finish
 * off the main thread, so a test polls with waitFor until an activity has been queued and then
 * takes it with nextStarted. Session state is read back from PageExtra, the local user row and the
 * server's recorded requests.
 */
package com.obdera.chinaacc.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.obdera.chinaacc.assistant.app.dao.LocalDataDao;
import com.obdera.chinaacc.assistant.app.entity.PageExtra;
import com.obdera.chinaacc.assistant.app.ui.FindPasswordAct;
import com.obdera.chinaacc.assistant.app.ui.LoginAct;
import com.obdera.chinaacc.assistant.app.ui.MainAct;
import com.obdera.chinaacc.assistant.app.ui.ModifyPassWordAct;
import com.obdera.chinaacc.assistant.app.ui.RegisterAct;
import com.obdera.chinaacc.assistant.app.ui.RegisterWebActivity;
import com.obdera.chinaacc.assistant.app.ui.SettingAct;
import com.obdera.chinaacc.assistant.app.ui.SplashAct;
import com.obdera.frame.db.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestBase {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void loginSetsUpTheSessionAndOpensMain() throws Exception {
        // Login completes asynchronously, so the checks on the started screen wait below rather
        // than run at once.
        final LoginAct act = login("zhangsan", "abc123");
        draw(act, "login");
        assertOnScreen(act, R.id.iv_head_left, R.id.tv_head_title, R.id.user_account, R.id.user_password, R.id.iv_show_pwd,
                R.id.login, R.id.forget_psw, R.id.register);
        // peekNextStartedActivity leaves the intent queued, so nextStarted on the next line can
        // still take it.
        waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
        assertEquals(MainAct.class.getName(), nextStarted(act).getComponent().getClassName());
        assertTrue(PageExtra.isLoggedIn());
        assertEquals("10001", PageExtra.getUid());
        // kept on the device with the password encrypted, and the profile from the server
        String kept = storedPassword();
        assertNotEquals("abc123", kept);
        // The local row for uid 10001 holds what the test server returned, with "abc123" in the
        // real-name field and "25" in the signature field.
        assertEquals("abc123", new LocalDataDao().getUser("10001").getRealName());
        assertEquals("25", new LocalDataDao().getUser("10001").getSignature());
        // the same password kept again is another cipher text (salted, with a random IV)
        final LoginAct again = login("zhangsan", "abc123");
        waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertNotEquals(kept, storedPassword());
        assertEquals("abc123", new LocalDataDao().getUser("10001").getRealName());
    }

    /**
     * Reads the user_psw column straight from the database for uid 10001. It expects that row to
     * exist after a login, since the cursor is read right after moveToFirst.
     */
    private static String storedPassword() {
        Cursor c = DatabaseManager.getInstance().getDatabase().rawQuery("select user_psw from user where _id=?", new String[] { "10001" });
        c.moveToFirst();
        String kept = c.getString(0);
        c.close();
        return kept;
    }

    @Test
    public void wrongPasswordUnknownAccountAndEmptyFieldsAreRefused() throws Exception {
        // The first two cases need the server's reply and so are polled for. The empty-field cases
        // below are asserted at once, so their toasts must appear on the tap itself.
        login("zhangsan", "wrong12");
        waitFor(() -> "输入密码错误".equals(toastText()));
        login("nobody", "abc123");
        waitFor(() -> "账号不存在".equals(toastText()));
        login("", "abc123");
        assertEquals("请输入账号", toastText());
        login("zhangsan", "");
        assertEquals("请输入密码", toastText());
        // None of the four attempts may leave a session behind.
        assertTrue(!PageExtra.isLoggedIn());
    }

    @Test
    public void nextStartLogsTheStoredUserInOnlineAndOffline() throws Exception {
        final LoginAct act = login("zhangsan", "abc123");
        waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
        nextStarted(act);
        // The stored user row stays while the in-memory session is cleared. Only the splash
        // screen's stored login can then bring isLoggedIn back to true.
        com.obdera.chinaacc.assistant.app.settings.UserPrefs.getInstance().setAppFirstStart(false);
        PageExtra.setLoggedIn(false);
        final SplashAct online = start(SplashAct.class);
        waitFor(() -> shadowOf(online).peekNextStartedActivity() != null);
        assertEquals(MainAct.class.getName(), nextStarted(online).getComponent().getClassName());
        assertTrue(PageExtra.isLoggedIn());

        PageExtra.setLoggedIn(false);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline. The second start still reaches
        // MainAct and restores the user name without the server.
        shadowOf(cm).setActiveNetworkInfo(null);
        final SplashAct offline = start(SplashAct.class);
        waitFor(() -> shadowOf(offline).peekNextStartedActivity() != null);
        assertEquals(MainAct.class.getName(), nextStarted(offline).getComponent().getClassName());
        assertTrue(PageExtra.isLoggedIn());
        assertEquals("zhangsan", PageExtra.getUserName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void changedPasswordIsTheOneThatLogsInNext() throws Exception {
        // This test changes the password of lisi, while the other tests in this file log in as
        // zhangsan.
        final LoginAct act = login("lisi", "abc123");
        waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
        nextStarted(act);
        // the me tab's 修改密码
        MainAct main = openMain().get();
        main.findViewById(R.id.me).performClick();
        settle();
        main.findViewById(R.id.rl_psw).performClick();
        ModifyPassWordAct modify = (ModifyPassWordAct) open(nextStarted(main)).get();
        draw(modify, "modify-password");
        assertOnScreen(modify, R.id.iv_head_left, R.id.tv_head_right, R.id.et_old_password, R.id.iv_show_pwd_old,
                R.id.et_new_password, R.id.iv_show_pwd_new, R.id.et_renew_password);
        ((EditText) modify.findViewById(R.id.et_old_password)).setText("wrong99");
        ((EditText) modify.findViewById(R.id.et_new_password)).setText("xyz789");
        ((EditText) modify.findViewById(R.id.et_renew_password)).setText("xyz789");
        // The header's right button submits the form. The wrong old password is reported without
        // waiting for a reply.
        modify.findViewById(R.id.tv_head_right).performClick();
        assertEquals("输入旧密码有误", toastText());
        ((EditText) modify.findViewById(R.id.et_old_password)).setText("abc123");
        ((EditText) modify.findViewById(R.id.et_renew_password)).setText("xyz788");
        modify.findViewById(R.id.tv_head_right).performClick();
        // The old password is now right, so the mismatch between the new and repeated passwords is
        // what gets refused.
        assertEquals("两次密码不一致", toastText());
        ((EditText) modify.findViewById(R.id.et_renew_password)).setText("xyz789");
        modify.findViewById(R.id.tv_head_right).performClick();
        waitFor(() -> "修改成功".equals(toastText()));
        // the passwords went in the request's body, not its address
        assertTrue(server.requested.stream().noneMatch(u -> u.contains("xyz789") || u.contains("oldpassword")));

        // After the change, the old password must fail and only xyz789 may log in.
        PageExtra.setLoggedIn(false);
        login("lisi", "abc123");
        waitFor(() -> "输入密码错误".equals(toastText()));
        final LoginAct again = login("lisi", "xyz789");
        waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertTrue(PageExtra.isLoggedIn());
    }

    @Test
    public void logoutClearsTheSessionAndTheStudyTabAsksForLoginAgain() throws Exception {
        final LoginAct act = login("zhangsan", "abc123");
        waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
        nextStarted(act);
        SettingAct settings = start(SettingAct.class);
        settings.findViewById(R.id.exit).performClick();
        // The latest dialog is the confirmation raised by the exit button. Pressing its 确定 button
        // logs out.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        findByText(dialog.getWindow().getDecorView(), "确定").performClick();
        assertEquals(MainAct.class.getName(), nextStarted(settings).getComponent().getClassName());
        assertTrue(!PageExtra.isLoggedIn());
        // Logging out also empties the stored uid, not only the in-memory flag.
        assertEquals("", com.obdera.chinaacc.assistant.app.settings.UserPrefs.getInstance().getUid());

        MainAct main = start(MainAct.class);
        // With no session, the study tab sends the user to LoginAct instead of opening.
        main.findViewById(R.id.xue_ba).performClick();
        assertEquals(LoginAct.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void passwordIsResetWithTheSmsCodeTheServerSent() throws Exception {
        LoginAct login = start(LoginAct.class);
        login.findViewById(R.id.forget_psw).performClick();
        FindPasswordAct find = (FindPasswordAct) open(nextStarted(login)).get();
        draw(find, "find-password");
        assertOnScreen(find, R.id.iv_head_left, R.id.et_username, R.id.et_phone, R.id.et_code, R.id.btn_get_code,
                R.id.et_new_password, R.id.iv_show_pwd, R.id.et_renew_password, R.id.iv_show_pwd1, R.id.btn_over);
        ((EditText) find.findViewById(R.id.et_username)).setText("nobody");
        ((EditText) find.findViewById(R.id.et_phone)).setText("13800000003");
        // Sleeps past the 500 ms guard so the first tap on the code button counts.
        Thread.sleep(600); // a tap within 500 ms of the last one is ignored
        find.findViewById(R.id.btn_get_code).performClick();
        waitFor(() -> "学员代码不存在".equals(toastText()));

        ((EditText) find.findViewById(R.id.et_username)).setText("wangwu");
        Thread.sleep(600); // a second tap within 500 ms is ignored
        find.findViewById(R.id.btn_get_code).performClick();
        // The test server records the code it "sent" on the account's JSON, which stands here for
        // the SMS.
        waitFor(() -> server.account("wangwu").has("verifyCode"));
        settle();
        String sent = server.account("wangwu").getString("verifyCode");
        ((EditText) find.findViewById(R.id.et_new_password)).setText("new456");
        ((EditText) find.findViewById(R.id.et_renew_password)).setText("new456");
        ((EditText) find.findViewById(R.id.et_code)).setText("000000");
        // the server, not the app, holds the code and checks the typed one
        find.findViewById(R.id.btn_over).performClick();
        // A made-up code is refused by the server's check, and the code actually sent is then
        // accepted.
        waitFor(() -> "验证码有误".equals(toastText()));
        ((EditText) find.findViewById(R.id.et_code)).setText(sent);
        find.findViewById(R.id.btn_over).performClick();
        waitFor(() -> "密码修改成功".equals(toastText()));
        // the new password went in the request's body, not its address
        assertTrue(server.requested.stream().noneMatch(u -> u.contains("new456")));

        final LoginAct act = login("wangwu", "new456");
        waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
        assertTrue(PageExtra.isLoggedIn());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void registeredAccountLogsIn() throws Exception {
        final RegisterAct reg = start(RegisterAct.class);
        draw(reg, "register");
        assertOnScreen(reg, R.id.iv_head_left, R.id.tv_head_title, R.id.et_phone, R.id.et_code, R.id.btn_get_code, R.id.btn_next);
        ((EditText) reg.findViewById(R.id.et_phone)).setText("17700000009");
        Thread.sleep(600); // a tap within 500 ms of the last one is ignored
        reg.findViewById(R.id.btn_get_code).performClick();
        // The server keeps the registration code under the key "code_" followed by the phone
        // number.
        waitFor(() -> server.data.has("code_17700000009"));
        settle();
        ((EditText) reg.findViewById(R.id.et_code)).setText("111111");
        reg.findViewById(R.id.btn_next).performClick();
        // Asserted without waiting, so a wrong code is refused on the tap itself.
        assertEquals("无效的验证码", toastText());
        ((EditText) reg.findViewById(R.id.et_code)).setText(server.data.getString("code_17700000009"));
        reg.findViewById(R.id.btn_next).performClick();
        // The account step appears inside the same RegisterAct, which is why the next fields are
        // looked up on reg.
        draw(reg, "register-account");
        assertOnScreen(reg, R.id.et_user_account, R.id.et_password, R.id.et_password_repeat, R.id.btn_register);
        ((EditText) reg.findViewById(R.id.et_user_account)).setText("zhaoliu");
        ((EditText) reg.findViewById(R.id.et_password)).setText("pass777");
        ((EditText) reg.findViewById(R.id.et_password_repeat)).setText("pass777");
        reg.findViewById(R.id.btn_register).performClick();
        waitFor(() -> shadowOf(reg).peekNextStartedActivity() != null);
        assertEquals(MainAct.class.getName(), nextStarted(reg).getComponent().getClassName());
        assertTrue(PageExtra.isLoggedIn());
        // the chat logs in under the new name
        waitFor(() -> "zhaoliu".equals(com.easemob.chat.EMChatManager.getInstance().getCurrentUser()));

        PageExtra.setLoggedIn(false);
        final LoginAct act = login("zhaoliu", "pass777");
        waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
        assertTrue(PageExtra.isLoggedIn());
    }

    @Test
    public void webRegistrationPageLogsTheNewAccountIn() throws Exception {
        RegisterWebActivity web = start(RegisterWebActivity.class);
        // The WebView's last loaded address shows which registration page the activity opened.
        String page = shadowOf((android.webkit.WebView) web.findViewById(R.id.base_web_wenView)).getLastLoadedUrl();
        assertTrue(page, page.startsWith(at("/course/m_member/userRegister.shtm?")));
        // the page's form reply, which its script hands to the bridge (Robolectric runs no JavaScript)
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL(
                at("/course/m_member/webRegister.shtm")).openConnection();
        post.setDoOutput(true);
        // Posts the form straight to the test server's webRegister endpoint to get the JSON reply
        // the page would get.
        post.getOutputStream().write("userName=sunqi&passWord=web123&mobile=13900000007".getBytes("UTF-8"));
        String json = com.obdera.lib.util.StreamUtils.readString(post.getInputStream());
        // Hands the reply to the bridge as the page's script would. This alone must log the new
        // account in and open MainAct.
        web.new RegisterJsInterface().registerFinished(json);
        assertTrue(PageExtra.isLoggedIn());
        assertEquals("sunqi", PageExtra.getUserName());
        // As with the native login, the local row's real-name field carries the password the
        // server returned.
        assertEquals("web123", new LocalDataDao().getUser(PageExtra.getUid()).getRealName());
        assertEquals(MainAct.class.getName(), nextStarted(web).getComponent().getClassName());
    }
}
