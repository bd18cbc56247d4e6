/*
 * Checks that the app's background reporters reach the test server. TokenUploader and
 * MemberLevelUpdater each must append one record, with the user id and the app key respectively,
 * to arrays in the server data. A rejected signature check, run on a started main screen, must
 * close it, show a toast and start a view intent for the server's download URL.
 */
package com.obdera.chinaacc.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.obdera.chinaacc.assistant.app.ui.MainAct;
import com.obdera.frame.analysis.MemberLevelUpdater;
import com.obdera.frame.analysis.SignChecker;
import com.obdera.frame.analysis.TokenUploader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest extends AppTestBase {

    @Test
    public void theTokenAndTheMemberLevelReachTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // optJSONArray returns null while the array has never been written, so a missing array
        // counts as zero and the checks below still work on the first run.
        final int tokens = server.data.optJSONArray("tokens") == null ? 0 : server.data.getJSONArray("tokens").length();
        final int levels = server.data.optJSONArray("memberLevels") == null ? 0 : server.data.getJSONArray("memberLevels").length();
        new TokenUploader(app).uploadToken("10001");
        new MemberLevelUpdater(app).updateMemberLevel();
        waitFor(() -> server.data.has("tokens") && server.data.getJSONArray("tokens").length() == tokens + 1
                && server.data.has("memberLevels") && server.data.getJSONArray("memberLevels").length() == levels + 1);
        // JSONArray appends, so the record this test added sits at the old length: at index
        // `tokens` for tokens and at index `levels` for member levels.
        assertEquals("10001", server.data.getJSONArray("tokens").getJSONObject(tokens).getString("userid"));
        assertEquals(app.getPackageName(), server.data.getJSONArray("memberLevels").getJSONObject(levels).getString("appkey"));
    }

    @Test
    public void aRefusedSignatureOpensTheOfficialClientsDownloadAndClosesTheApp() throws Exception {
        final MainAct main = start(MainAct.class);
        // Drains the intents MainAct started on its own, so the intent read after the check is the
        // download one.
        while (nextStarted(main) != null) {
            // what the main screen opened
        }
        new SignChecker(main).checkSign();
        // Waits on isFinishing because the check finishes the activity only once the server's
        // answer arrives, off the test thread.
        waitFor(main::isFinishing);
        assertEquals("请使用官方客户端！", toastText());
        Intent download = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // The download address must come from the server's "version" entry, not from a value built
        // into the app.
        assertEquals(server.data.getJSONObject("version").getString("downloadUrl"), download.getDataString());
        assertTrue(server.data.getJSONArray("signChecks").length() > 0);
    }
}
