package app.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import app.billing.Wait;
import app.dialog2.CheckinLevelDialog;
import app.layouts.Tap;
import app.resources.AppResources;
import app.resources.R;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.activity.CheckinActivity;
import me.elrania.app.im.activity.CheckinHistoryActivity;
import me.elrania.app.im.activity.InviteCreidtActivity;
import me.elrania.app.im.manager.coupon.CheckinRemindReceiver;
import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.datatype.DTGetUserCheckinHistoryResponse;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/** The jobs the check-in screen offers, from an activated app to the service stand-in and back. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the service keeps its state across this class's tests: the daily check-in runs first
public class CheckinJobsTest {

    public static CheckinActivity openCheckin() {
        DTApplication app = TestApp.activated();
        CheckinActivity screen = TestApp.launch(CheckinActivity.class, new Intent(app, CheckinActivity.class));
        TestApp.idle(1);
        return screen;
    }

    /** Taps the check-in button and waits for the service's answer on the screen. */
    public static String checkIn(CheckinActivity screen) {
        TextView hint = screen.findViewById(R.id.checkin_detailhint);
        hint.setText("");
        Tap.view(screen.findViewById(R.id.checkin_button));
        assertTrue("no check-in answer", Wait.until(() -> hint.getText().length() > 0));
        return hint.getText().toString();
    }

    /** The account's check-in history, asked of the service through the program's own request. */
    static DTGetUserCheckinHistoryResponse history() {
        List<DTGetUserCheckinHistoryResponse> answer = new ArrayList<>();
        CheckinManager.requestCheckinHistory(answer::add);
        assertTrue(Wait.until(() -> !answer.isEmpty()));
        return answer.get(0);
    }

    @Test
    public void dailyCheckInIsRecordedWithTheServiceAndAnswered() {
        CheckinActivity screen = openCheckin();
        assertTrue("this account has checked in before", history().userCheckinRecordList.isEmpty());
        String shown = checkIn(screen);
        // the day's first check-in is recorded, not a repeat: the service grants 0 credits
        assertEquals(screen.getString(R.string.checkin_result_ok, "0"), shown);
        DTGetUserCheckinHistoryResponse history = history();
        long last = history.userCheckinRecordList.get(history.userCheckinRecordList.size() - 1).checkinTime;
        assertTrue(System.currentTimeMillis() - last < 24L * 3600 * 1000);
    }

    @Test
    public void levelRowShowsTheLevelDialog() {
        CheckinActivity screen = openCheckin();
        Tap.view(screen.findViewById(R.id.checkin_lvl));
        TestApp.idle(1);
        assertTrue(ShadowDialog.getLatestDialog() instanceof CheckinLevelDialog);
    }

    @Test
    public void historyFromTheLevelDialogListsEachCheckIn() {
        CheckinActivity screen = openCheckin();
        checkIn(screen);
        int recorded = history().userCheckinRecordList.size();
        CheckinManager.setLevel(1); // the dialog offers history from level 1 on; the service's level stays 0 on this account
        Tap.view(screen.findViewById(R.id.checkin_lvl));
        TestApp.idle(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Tap.view(dialog.findViewById(AppResources.IdRes.button_history));
        Intent next = shadowOf(DTApplication.getInstance()).getNextStartedActivity();
        assertEquals(CheckinHistoryActivity.class.getName(), next.getComponent().getClassName());
        CheckinHistoryActivity historyScreen = TestApp.launch(CheckinHistoryActivity.class, next);
        ListView list = historyScreen.findViewById(AppResources.IdRes.list_view);
        assertTrue(Wait.until(() -> list.getAdapter() != null));
        assertEquals(recorded, list.getAdapter().getCount());
    }

    @Test
    public void remindCheckboxSwitchesTheDailyReminder() {
        CheckinActivity screen = openCheckin();
        CheckBox remind = screen.findViewById(R.id.checkin_remind_checkbox);
        boolean before = CheckinManager.isAutoRemind();
        assertEquals(before, remind.isChecked());
        Tap.view(remind);
        assertEquals(!before, CheckinManager.isAutoRemind());
    }

    /** With the daily reminder on, a check-in sets the next reminder for tomorrow, not the day after. */
    @Test
    public void withTheReminderOnACheckInSetsTomorrowsReminder() {
        CheckinActivity screen = openCheckin();
        CheckBox remind = screen.findViewById(R.id.checkin_remind_checkbox);
        if (!remind.isChecked()) {
            Tap.view(remind);
        }
        assertTrue(CheckinManager.isAutoRemind());
        checkIn(screen);
        ShadowAlarmManager alarms = shadowOf(CheckinPushManager.getInstance().getAlarmManager()); // the one the program keeps
        long due = -1;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (CheckinRemindReceiver.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                due = alarm.triggerAtTime;
            }
        }
        assertTrue("no reminder set", due > 0);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        Calendar reminder = Calendar.getInstance();
        reminder.setTimeInMillis(due);
        assertEquals("the next reminder is not tomorrow", tomorrow.get(Calendar.DAY_OF_YEAR), reminder.get(Calendar.DAY_OF_YEAR));
    }

    /** With no coupon granted, the answer offers inviting friends: the row, tapped by its words, opens the invite page. */
    @Test
    public void inviteRowUnderAnAnswerWithNoCouponOpensInviting() {
        CheckinActivity screen = openCheckin();
        checkIn(screen);
        Tap.word(screen.getWindow().getDecorView(), screen.getString(R.string.checkin_earn_more_credits_invite));
        assertEquals(InviteCreidtActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
