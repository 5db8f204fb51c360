package app.layouts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import app.account.SettingsJobsTest;
import app.resources.R;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.activity.WelcomeActivity;
import me.elrania.app.im.activity.WelcomeIntroductionActivity;
import me.elrania.app.im.manager.DTApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The introduction's last page: its start, tapped by its words, goes on to the welcome screen. */
@RunWith(RobolectricTestRunner.class)
public class IntroductionStartTest {

    @Test
    public void theIntroductionsLastPageStartsTheWelcome() {
        DTApplication app = (DTApplication) RuntimeEnvironment.getApplication();
        Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = TestApp.launch(SettingsJobsTest.classOf(start), start);
        TestApp.idle(2);
        WelcomeIntroductionActivity intro = TestApp.launch(WelcomeIntroductionActivity.class, shadowOf(splash).getNextStartedActivity());
        intro.viewPager.setCurrentItem(intro.adapter.getCount() - 1, false);
        TestApp.idle(1);
        Tap.word(intro.getWindow().getDecorView(), intro.getString(R.string.welcome_introduction_page_five_start));
        assertEquals(WelcomeActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }
}
