package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import app.billing.Wait;
import app.core.AppInfo;
import app.dialog2.CustomDialog;
import app.layouts.Tap;
import app.resources.IdRes;
import app.resources.StringIds;
import app.util.VariousStatusPrefs;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.activity.CallTestActivity;
import me.elrania.app.im.activity.LinkSecondPhoneActivity;
import me.elrania.app.im.activity.MainElrania;
import me.elrania.app.im.activity.MoreBindSecondPhoneNumActivity;
import me.elrania.app.im.activity.MoreSettingsClearActivity;
import me.elrania.app.im.activity.StandardCallQualityActivity;
import me.syvovik.app.im.tp.UsersService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The More tab's settings screens: clearing messages, standard call quality, the call test and the second phone number. */
@RunWith(RobolectricTestRunner.class)
public class MoreSettingsJobsTest extends DialogsClosed {

    static MoreSettingsClearActivity openClear() {
        return (MoreSettingsClearActivity) SettingsJobsTest.touchOpens(SettingsJobsTest.openSettings(), IdRes.more_settings_clear);
    }

    /** Clears all messages from the settings' clear screen, as a user does. */
    public static void clearAllMessages() {
        MoreSettingsClearActivity clear = openClear();
        assertTrue("no messages counted", Wait.until(() -> clear.totalSize > 0));
        Tap.scrolledTo(clear.findViewById(IdRes.clear_detail_all_messages));
        // Delete is the dialog's first (left) button
        Tap.view(((CustomDialog) ShadowDialog.getLatestDialog()).getBuilder().getNegativeButtonView());
        TestApp.idle(1);
    }

    @Test
    public void clearingAllMessagesDeletesThem() {
        long ann = UsersService.addUser("Ann Other", "12025550177", "clear@example.com");
        TestApp.activated();
        UsersService.sendText(ann, "hello from Ann");
        clearAllMessages();
        MoreSettingsClearActivity again = openClear();
        assertTrue("messages still stored: " + again.totalSize, Wait.until(() -> again.totalSize == 0));
    }

    @Test
    public void standardCallQualityChoiceIsSavedWithTheService() {
        // as the calling rates' tip opens it: the tip shows only for rates with a connection fee, which the service's have none of
        StandardCallQualityActivity quality = TestApp.launch(StandardCallQualityActivity.class,
                new Intent(TestApp.activated(), StandardCallQualityActivity.class));
        boolean before = VariousStatusPrefs.isStandardCallQualityButtonStatus();
        Tap.scrolledTo(quality.qualityToggle);
        Tap.view(quality.findViewById(IdRes.standard_call_quality_back));
        assertTrue("not saved", Wait.until(quality::isFinishing));
        assertEquals(!before, VariousStatusPrefs.isStandardCallQualityButtonStatus());
        String kept = SettingsJobsTest.serviceAccount().optString("userSetting");
        assertTrue(kept, kept.contains("\"enable\":" + !before));
    }

    /** The call test pings the service for about nine seconds; the stand-in answers every ping at once. */
    @Test
    public void callTestOnAGoodLinkShowsAGoodResult() {
        MainElrania main = SettingsJobsTest.openMoreTab();
        Tap.view(main.findViewById(IdRes.KeypadLayout));
        TestApp.idle(1);
        while (shadowOf(main).getNextStartedActivity() != null) {
            // screens the main screen started before
        }
        // "#102" on the keypad opens the call test; "#" is a long press on the asterisk key
        View asterisk = main.findViewById(IdRes.keypad_asterisk);
        asterisk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        TestApp.idle(2);
        asterisk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        TestApp.idle(0);
        for (int key : new int[] {IdRes.keypad_one, IdRes.keypad_zero, IdRes.keypad_two}) {
            Tap.view(main.findViewById(key));
        }
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CallTestActivity.class.getName(), next.getComponent().getClassName());
        CallTestActivity test = TestApp.launch(CallTestActivity.class, next);
        TextView result = test.findViewById(IdRes.call_test_result_text);
        assertTrue("no result", Wait.until(() -> result.getText().length() > 0, 150));
        assertEquals(test.getString(StringIds.call_test_result_good_text), result.getText().toString());
        assertTrue(result.isShown() && !test.findViewById(IdRes.call_test_progress).isShown()); // no spinner once finished
        assertEquals(test.getString(StringIds.call_test_btn_retest), ((TextView) test.findViewById(IdRes.call_test_btn_left)).getText().toString());
    }

    /** My account's phone row, once a first and a second number are linked: Remove unlinks the second. */
    @Test
    public void aSecondPhoneNumberIsRemoved() {
        LinkPhoneJobsTest.linkPhone();
        Activity bind = SettingsJobsTest.touchOpens(PasswordJobsTest.openMyAccount(), IdRes.more_bind_phone);
        LinkSecondPhoneActivity link = (LinkSecondPhoneActivity) SettingsJobsTest.touchOpens(bind, IdRes.bind_first_add_layout);
        LinkPhoneJobsTest.askCode(link, "6175550143", "+1 (617) 555-0143");
        LinkEmailJobsTest.typeCode(link.currentLayout, LinkPhoneJobsTest.code("6175550143"), IdRes.second_bind_code_continue);
        assertTrue("not linked", Wait.until(() -> "16175550143".equals(AppInfo.getInstance().getLastMessage())));
        closeDialogs();
        MoreBindSecondPhoneNumActivity again = (MoreBindSecondPhoneNumActivity) SettingsJobsTest.touchOpens(PasswordJobsTest.openMyAccount(), IdRes.more_bind_phone);
        Tap.scrolledTo(again.findViewById(IdRes.bind_first_add_layout));
        // Remove is the dialog's first (left) button
        Tap.view(((CustomDialog) ShadowDialog.getLatestDialog()).getBuilder().getNegativeButtonView());
        String add = again.getString(StringIds.more_bind_first_add);
        assertTrue("still shown: " + again.addText.getText(), Wait.until(() -> add.equals(again.addText.getText().toString())));
        assertEquals("", SettingsJobsTest.serviceAccount().optString("secondPhoneNumber"));
    }
}
