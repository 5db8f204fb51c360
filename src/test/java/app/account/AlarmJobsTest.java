package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import alarm.SuspendNoBindPrivateNumberAlarmMgr;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.widget.ToggleButton;
import app.billing.Wait;
import app.callhistory.db.DbWriteThread;
import app.layouts.Tap;
import app.resources.IdRes;
import app.resources.R;
import app.util.VariousStatusPrefs;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.alarm.AutoDeleteAlarmReceiver;
import me.elrania.app.im.alarm.OpenElraniaAlarmReceiver;
import me.elrania.app.im.alarm.SuspendNoBindPrivateNumberReceiver;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.util.DtUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** The alarms the program sets on login and on the main screen, delivered as the system would. */
@RunWith(RobolectricTestRunner.class)
public class AlarmJobsTest extends DialogsClosed {

    /** Delivers the alarm the program set for the receiver; returns when it was due, in days from now. */
    static long fire(Class<?> receiver) {
        ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                alarms.fireAlarm(alarm);
                TestApp.idle(0);
                return (alarm.triggerAtTime - System.currentTimeMillis()) / AlarmManager.INTERVAL_DAY;
            }
        }
        throw new AssertionError("no alarm set for " + receiver.getSimpleName());
    }

    @Test
    public void loginSetsTheThirtyDayReminderThatPostsANotification() {
        TestApp.activated();
        assertEquals(29, fire(OpenElraniaAlarmReceiver.class));
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        assertNotNull(shadowOf(notifications).getNotification(OpenElraniaAlarmReceiver.NOTIFICATION_ID));
    }

    @Test
    public void dailyAlarmRunsTheAutoDeleteOfOldVoiceAndVideo() {
        MainScreenJobsTest.openMain();
        fire(AutoDeleteAlarmReceiver.class);
        assertTrue(Wait.until(() -> VariousStatusPrefs.getAutoDeleteVideoVoiceDone() > 0));
    }

    @Test
    public void autoDeleteTurnedOffInChatSettingsIsNotRun() {
        Activity chat = SettingsJobsTest.touchOpens(SettingsJobsTest.openSettings(), IdRes.more_settings_chat_settings);
        Activity advanced = SettingsJobsTest.touchOpens(chat, R.id.more_settings_chat_setting_advance_setting);
        ToggleButton autoDelete = advanced.findViewById(IdRes.more_settings_clear_auto_delete_toggleButton);
        assertTrue(autoDelete.isChecked());
        Tap.scrolledTo(autoDelete);
        fire(AutoDeleteAlarmReceiver.class);
        boolean[] queued = {false}; // a task posted after the receiver ran: once it ran, so did any clean-up
        DbWriteThread.getInstance().post(() -> queued[0] = true);
        assertTrue(Wait.until(() -> queued[0]));
        assertEquals(0, VariousStatusPrefs.getAutoDeleteVideoVoiceDone());
    }

    /** A phone bound after the program restarted still cancels the alarm set for a private number kept without one. */
    @Test
    public void bindingAfterARestartCancelsTheUnboundNumbersAlarm() {
        DTApplication app = TestApp.activated();
        SuspendNoBindPrivateNumberAlarmMgr.getInstance().createAlarm(app, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, "12125550142");
        SuspendNoBindPrivateNumberAlarmMgr.instance = null; // the process restarts; the system keeps the alarm
        DtUtil.unSuspendAllPrivateNumberWhenBinded();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            assertFalse("the alarm is still set", SuspendNoBindPrivateNumberReceiver.class.getName()
                    .equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()));
        }
    }
}
