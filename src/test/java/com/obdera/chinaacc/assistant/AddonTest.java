/*
 * Robolectric test that starts AddonDownloadService with a target folder and records the distinct
 * "cmd" values the service broadcasts. It waits for step 8, then checks that the library file has
 * 4096 bytes and that the steps came in a fixed order.
 */
package com.obdera.chinaacc.assistant;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import com.obdera.frame.player.addon.AddonDownloadService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AddonTest extends AppTestBase {

    @Test
    public void theDecoderAddOnIsDownloadedInstalledAndItsStepsBroadcast() throws Exception {
        // From here on, the shadow environment reports external storage as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final List<Integer> steps = new ArrayList<Integer>();
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each value is kept once, at its first arrival. Repeated broadcasts of one step
                // still leave a list of the distinct steps in order, and an intent without cmd
                // records 0.
                if (!steps.contains(intent.getIntExtra("cmd", 0))) {
                    steps.add(intent.getIntExtra("cmd", 0));
                }
            }
        }, new IntentFilter("com.obdera.libarm.downlaod"));
        final File libs = new File(RuntimeEnvironment.getApplication().getFilesDir(), "vitamio");
        // create and then startCommand (flags 0, startId 1) take the service through the same
        // lifecycle calls the system would make.
        Robolectric.buildService(AddonDownloadService.class, new Intent().putExtra("vitamioLibARMPath", libs.getPath()))
                .create().startCommand(0, 1);
        // Broadcasts reach the receiver only while the main looper runs, and waitFor runs it for
        // up to 20 s.
        waitFor(() -> steps.contains(8));
        assertEquals(4096, new File(libs, "libarm.so").length());
        // progress, downloaded, installed
        assertEquals(Arrays.asList(5, 6, 8), steps);
    }
}
