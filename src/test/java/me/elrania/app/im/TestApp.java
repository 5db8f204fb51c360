package me.elrania.app.im;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import app.billing.Wait;
import app.core.AppInfo;
import app.settings.AppConstants;
import me.elrania.app.im.activity.WelcomeActivity;
import me.elrania.app.im.activity.WelcomeIntroductionActivity;
import me.elrania.app.im.manager.AppConnectionManager;
import me.elrania.app.im.manager.DTApplication;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Shared fixture: the program as a user finds it after the welcome screens, activated and logged
 * in against the stand-in service (stubs/me/syvovik/app/im/tp/TpClientForJNI.kt).
 */
public final class TestApp {
    private TestApp() {
    }

    /**
     * The DTApplication Robolectric built, with this device registered and activated through the
     * program's own path: the launcher's splash, the introduction pages tapped through to their
     * start, "Get started" on the welcome screen (ActivationManager registers and activates the
     * device), and activation's completion, which logs in and starts the main screen. The main
     * screen itself is not built here; launch it when a test needs it.
     */
    public static DTApplication activated() {
        DTApplication app = (DTApplication) RuntimeEnvironment.getApplication();
        walk(true, false);
        if (!AppInfo.getInstance().getRewardFlag()) {
            throw new IllegalStateException("the welcome screens did not activate this device");
        }
        if (!AppConnectionManager.getInstance().isLogined()) {
            AppConnectionManager.getInstance().login2();
            idle(2);
        }
        // A reconnect under way pings on a worker thread first; it is given real time to end.
        if (!Wait.until(() -> AppConnectionManager.getInstance().isLogined())) {
            throw new IllegalStateException("activated but not logged in: " + AppConnectionManager.getInstance().getConnectionStatus());
        }
        return app;
    }

    /**
     * Follows the program from its launcher intent, building each activity it starts, as a user
     * goes: the introduction pages are tapped through to their start; on the welcome screen "Get
     * started" is pressed when {@code activate} is set. Stops before the main screen unless
     * {@code buildMain}. Returns the last activity built.
     */
    static Activity walk(boolean activate, boolean buildMain) {
        DTApplication app = (DTApplication) RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        for (int hop = 0; intent != null && hop < 6; hop++) {
            String name = intent.getComponent().getClassName();
            if (!buildMain && name.equals(AppConstants.mainActivityClass.getName())) {
                break;
            }
            screen = launch(activityClass(name), intent);
            idle(2);
            if (activate && screen instanceof WelcomeIntroductionActivity) {
                WelcomeIntroductionActivity intro = (WelcomeIntroductionActivity) screen;
                for (int page = 0; page < intro.adapter.getCount() && !intro.isFinishing(); page++) {
                    intro.adapter.views.get(intro.viewPager.getCurrentItem()).performClick();
                }
            } else if (activate && screen instanceof WelcomeActivity && !screen.isFinishing()) {
                // the app's link to the service comes up first: it pings on a worker thread before it connects
                Wait.until(AppConnectionManager.getInstance()::isConnected);
                ((WelcomeActivity) screen).startButton.performClick();
                idle(5);
            }
            intent = shadowOf(screen).getNextStartedActivity();
        }
        return screen;
    }

    /** Runs the main looper, advancing the clock by the given seconds. */
    public static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Builds the activity through create, start, post-create, resume and visible. */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Class<? extends Activity> activityClass(String name) {
        try {
            return Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("the program starts " + name + ", which is not built", e);
        }
    }
}
