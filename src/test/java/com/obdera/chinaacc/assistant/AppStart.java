/*
 * Starts SplashAct as the launcher would, then follows each activity that the current screen
 * starts, building it with its own intent. It stops once nothing new has started for 30 polls in a
 * row. It then prints the last screen's class and its visible texts and draws it to a PNG through
 * AppTestBase.draw.
 */
package com.obdera.chinaacc.assistant;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdera.chinaacc.assistant.app.ui.SplashAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * The start command (README): the app from its launcher, followed to the screen where it
 * settles; prints that screen and saves target/screen.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        Activity current = Robolectric.buildActivity(SplashAct.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // quiet counts polls in a row with no new activity and resets to 0 on each new one, so the
        // loop ends after about 30 × 100 ms of looper time with no change of screen.
        for (int quiet = 0; quiet < 30; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The real-time sleep gives background threads time to post their results to the main
            // looper.
            Thread.sleep(50);
            // getNextStartedActivity removes the intent it returns, so each started screen is
            // followed only once.
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null) {
                quiet++;
                continue;
            }
            quiet = 0;
            // The intent must name its component, so only explicit intents can be followed; a
            // class that does not extend Activity makes asSubclass throw.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            current = Robolectric.buildActivity(type, next).setup().get();
        }
        System.out.println("Screen: " + current.getClass().getName());
        printTexts(current.getWindow().getDecorView());
        draw(current, "screen");
        System.out.println("Saved target/screen.png");
    }

    private static void printTexts(View v) {
        // A view that is not VISIBLE is skipped along with all of its children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Any TextView with non-empty text, buttons and edit fields included, is printed indented
        // by two spaces, in depth-first child order.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printTexts(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
