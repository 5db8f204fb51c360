package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ToggleButton;
import app.util.VariousStatusPrefs;
import app.resources.IdRes;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.activity.MainElrania;
import me.elrania.app.im.activity.MoreSettingsActivity;
import me.elrania.app.im.activity.MoreSettingsPrivacyActivity;
import me.elrania.app.im.activity.NotificationSettingActivity;
import me.syvovik.app.im.tp.TpClientForJNI;
import org.json.JSONObject;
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

    /** The account as the stand-in service keeps it. */
    static JSONObject serviceAccount() {
        return TpClientForJNI.INSTANCE.getServer$phone_app().optJSONObject("account");
    }

    @Test
    public void notificationSwitchIsKeptInTheSettings() {
        NotificationSettingActivity screen = (NotificationSettingActivity) tapOpens(openSettings(), IdRes.more_settings_notification_first);
        boolean before = screen.oneAlertNotification.isChecked();
        screen.oneAlertNotification.performClick();
        boolean kept = screen.getSharedPreferences("local_more_settings", Context.MODE_PRIVATE).getBoolean("oneAlertNotification", before);
        assertEquals(!before, kept);
    }

    @Test
    public void hidingFromSearchesIsKeptByTheService() {
        MoreSettingsPrivacyActivity screen = (MoreSettingsPrivacyActivity) tapOpens(openSettings(), IdRes.more_settings_privacy);
        ToggleButton findMe = screen.findViewById(IdRes.more_find_me_toggleButton);
        if (!findMe.isChecked()) {
            findMe.performClick();
        }
        findMe.performClick();
        TestApp.idle(1);
        assertFalse(VariousStatusPrefs.isFindMeByTelEmail());
        assertTrue(serviceAccount().optBoolean("searchBlocked"));
    }
}
