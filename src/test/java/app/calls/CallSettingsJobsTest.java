package app.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import app.billing.Wait;
import app.cache.store.CallHistoryManager;
import app.call.CallManager;
import app.callhistory.db.CallHistoryDb;
import app.core.AppInfo;
import app.dialog2.CustomDialog;
import app.layouts.Tap;
import app.resources.IdRes;
import app.resources.R;
import app.users.UsersJobsTest;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.activity.MoreCallSettingActivity;
import me.elrania.app.im.call.PreCallTestMgr;
import me.elrania.app.im.manager.DTApplication;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The call settings screen: voicemail, anonymous calls and clearing the call history. */
@RunWith(RobolectricTestRunner.class)
public class CallSettingsJobsTest {

    @Before
    public void emptyDialogQueue() {
        CustomDialog.queue.clear();
    }

    static MoreCallSettingActivity open(DTApplication app) {
        return TestApp.launch(MoreCallSettingActivity.class, new Intent(app, MoreCallSettingActivity.class));
    }

    /** Voicemail, tapped by its words, answers calls to a private number; the account owns none (a number is paid for), so it is offered one instead. */
    @Test
    public void voicemailWithoutAPrivateNumberOffersOne() {
        MoreCallSettingActivity screen = open(TestApp.activated());
        Tap.word(screen.getWindow().getDecorView(), screen.getString(R.string.more_setup_call_voicemail));
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anonymousCallsAreSwitchedOnAndOff() {
        MoreCallSettingActivity screen = open(TestApp.activated());
        boolean before = AppInfo.getInstance().getMuted();
        Tap.scrolledTo(screen.findViewById(IdRes.call_setting_anonymous_button));
        assertEquals(!before, AppInfo.getInstance().getMuted());
    }

    /** A cancelled free call leaves its record; "clear history", tapped by its words and confirmed, empties the history and its table. */
    @Test
    public void clearHistoryEmptiesTheCallHistory() {
        DTApplication app = CallJobsTest.withFriend();
        MoreCallSettingActivity screen = open(app);
        PreCallTestMgr.startFreeCall(screen, CallJobsTest.FRIEND);
        TestApp.idle(1);
        CallManager.getInstance().getCurrentCall().cancelCall(false);
        TestApp.idle(1);
        assertFalse(CallHistoryManager.getInstance().getCallRecords().isEmpty());
        assertTrue(Wait.until(() -> CallHistoryDb.getLatestCallTime(0, false) > 0));
        Tap.word(screen.getWindow().getDecorView(), screen.getString(R.string.more_clear_history));
        Tap.view(ShadowDialog.getLatestDialog().findViewById(IdRes.button1));
        assertTrue(CallHistoryManager.getInstance().getCallRecords().isEmpty());
        assertTrue("the stored history was not deleted", Wait.until(() -> CallHistoryDb.getLatestCallTime(0, false) <= 0));
    }

    /**
     * In native graphics the anonymous-call words end left of their switch (wrapping if need be) and
     * the title stands apart from Back. Opened directly: native graphics never idle on the splash,
     * so the name sorts after the splash-based tests.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theCallerIdWordsEndLeftOfTheirSwitchAndTheTitleStandsApartFromBack() {
        MoreCallSettingActivity screen = open((DTApplication) RuntimeEnvironment.getApplication());
        View window = screen.getWindow().getDecorView();
        UsersJobsTest.apart(Tap.find(window, screen.getString(R.string.callerid_setting_contact_anonymous_call)), (TextView) screen.findViewById(IdRes.call_setting_anonymous_button));
        UsersJobsTest.apart(Tap.find(window, screen.getString(R.string.back)), (TextView) screen.findViewById(IdRes.call_setting_title));
    }
}
