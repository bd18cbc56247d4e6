/*
 * Walks the older home screen's entries from a cold start: it runs the splash screen, opens
 * HomeActivity by an explicit component intent, draws it and checks its five entries. It then taps
 * each entry and checks where it leads: settings directly, the login screen for the user entry,
 * the login screen carrying a target class for the FAQ and study entries, and the filter screen
 * for the community entry. Every assertion goes through the helper `next`, which turns the next
 * intent HomeActivity started into one comparable string.
 */
package com.obdera.chinaacc.assistant;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.obdera.chinaacc.assistant.app.ui.HomeActivity;
import com.obdera.chinaacc.assistant.app.ui.LoginAct;
import com.obdera.chinaacc.assistant.app.ui.SettingAct;
import com.obdera.chinaacc.assistant.app.ui.SplashAct;
import com.obdera.chinaacc.assistant.faq.ui.FaqListAct;
import com.obdera.chinaacc.assistant.faqbbs.ui.FiltrationAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OlderHomeTest extends AppTestBase {

    /**
     * Turns the next intent HomeActivity started into a string: the component class name, plus "
     * for " and the class held in the "classStr" extra when that extra exists. For example, a
     * login intent carrying FaqListAct yields "…LoginAct for …FaqListAct". The extra is cast to
     * Class, so a serializable extra of any other type would throw ClassCastException. A null
     * intent would throw NullPointerException, so each tap must start an activity.
     */
    private static String next(HomeActivity home) {
        Intent next = nextStarted(home);
        return next.getComponent().getClassName() + (next.hasExtra("classStr") ? " for " + ((Class<?>) next.getSerializableExtra("classStr")).getName() : "");
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void theOlderHomeScreenOpensFromItsIntentAndItsEntriesLeadOn() throws Exception {
        SplashAct splash = start(SplashAct.class);
        settle();
        // The loop only ends when nextStarted returns null, so it drains the intents the splash
        // screen fired. Later nextStarted calls then see only what this test triggers.
        while (nextStarted(splash) != null) {
            // the screens the start opened
        }
        // The intent names the component by package and class name, so HomeActivity is built the
        // way the manifest resolves it rather than by a bare class reference.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent().setClassName(
                "com.obdera.chinaacc.assistant", HomeActivity.class.getName())).setup().get();
        // laid out on a fresh install, with the first-run guide
        home.onWindowFocusChanged(true);
        settle();
        draw(home, "older-home");
        assertOnScreen(home, R.id.setting_set, R.id.user_info, R.id.faq_img, R.id.xueba_img, R.id.faq_bbs);
        home.findViewById(R.id.setting_set).performClick();
        assertEquals(SettingAct.class.getName(), next(home));
        // not logged in: the login first
        home.findViewById(R.id.user_info).performClick();
        assertEquals(LoginAct.class.getName(), next(home));
        home.findViewById(R.id.faq_img).performClick();
        // The FAQ entry expects the login screen carrying FaqListAct as its "classStr" target, so
        // the FAQ list opens after a successful login.
        assertEquals(LoginAct.class.getName() + " for " + FaqListAct.class.getName(), next(home));
        home.findViewById(R.id.xueba_img).performClick();
        assertEquals(LoginAct.class.getName() + " for " + com.obdera.chinaacc.assistant.app.ui.HeroAdvanceAct.class.getName(), next(home));
        // the community with no filter chosen and no book: the filter
        home.findViewById(R.id.faq_bbs).performClick();
        assertEquals(FiltrationAct.class.getName(), next(home));
    }
}
