package me.elrania.app.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The program's start under Robolectric, its host here: the application named by the manifest,
 * then the launcher activity, then each activity it starts in turn; prints the one on top.
 * Run alone with: mvn -q test -Dtest=StartTest
 */
public class StartTest {
    @Test
    public void programStartsFromItsApplicationAndLauncher() {
        Result result = JUnitCore.runClasses(Launch.class);
        for (Failure failure : result.getFailures()) {
            throw new AssertionError(failure.getMessage(), failure.getException());
        }
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Launch {
        @Test
        public void launch() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            assertNotNull("the manifest names no launcher activity", intent);
            Activity top = null;
            for (int hop = 0; intent != null && hop < 5; hop++) {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                top = Robolectric.buildActivity(type, intent).setup().get();
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
                intent = shadowOf(top).getNextStartedActivity();
            }
            System.out.println("start: application " + app.getClass().getName() + ", top activity " + top.getClass().getName());
            assertEquals("me.elrania.app.im.manager.DTApplication", app.getClass().getName());
            // on a new device the program opens on the welcome introduction
            assertEquals("me.elrania.app.im.activity.WelcomeIntroductionActivity", top.getClass().getName());
        }
    }
}
