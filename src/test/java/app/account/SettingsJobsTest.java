package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import app.resources.IdRes;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.activity.MainElrania;
import me.elrania.app.im.activity.MoreSettingsActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The jobs of the settings screens, opened from the main screen's More tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /** Taps the view and builds the screen it starts. */
    static Activity tapOpens(Activity from, int viewId) {
        from.findViewById(viewId).performClick();
        TestApp.idle(1);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing opened from " + from.getResources().getResourceEntryName(viewId), next);
        try {
            Activity screen = TestApp.launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            TestApp.idle(1);
            return screen;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static MoreSettingsActivity openSettings() {
        MainElrania main = MainScreenJobsTest.openMain();
        main.findViewById(IdRes.MoreLayout).performClick();
        TestApp.idle(1);
        return (MoreSettingsActivity) tapOpens(main, IdRes.more_settings);
    }

    @Test
    public void eachSettingsRowOpensItsScreen() {
        MoreSettingsActivity settings = openSettings();
        int[] rows = {IdRes.myaccount_settings, IdRes.more_settings_privacy, IdRes.more_settings_call_setting,
                IdRes.more_settings_chat_settings, IdRes.more_settings_notification_first, IdRes.more_settings_usage,
                IdRes.more_settings_clear, IdRes.more_settings_language, IdRes.more_settings_backup};
        for (int row : rows) {
            tapOpens(settings, row);
        }
    }
}
