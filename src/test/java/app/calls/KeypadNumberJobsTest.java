package app.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;
import app.account.DialogsClosed;
import app.billing.Wait;
import app.layouts.Tap;
import app.resources.IdRes;
import app.resources.StringIds;
import app.settings.AppConstants;
import app.users.UsersJobsTest;
import app.util.BroadcastActions;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.activity.MainElrania;
import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.tp.BillingService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The keypad: a number handed to it, a number too short to call, the way back from its recents, and the credit it shows. */
@RunWith(RobolectricTestRunner.class)
public class KeypadNumberJobsTest extends DialogsClosed {

    static MainElrania openKeypad() {
        DTApplication app = TestApp.activated();
        MainElrania main = TestApp.launch(AppConstants.mainActivityClass.asSubclass(MainElrania.class),
                new Intent(app, AppConstants.mainActivityClass));
        TestApp.idle(1);
        Tap.view(main.findViewById(IdRes.KeypadLayout));
        return main;
    }

    /** The keypad with the United States picked on its country screen, which hands the country back as its result. */
    MainElrania pickUnitedStates() {
        MainElrania main = openKeypad();
        closeDialogs();
        Tap.view(main.findViewById(IdRes.keypad_first_top_country_layout));
        Intent picked = new Intent().putExtra("CountryCode", "1").putExtra("CountryName", "United States");
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, picked);
        TestApp.idle(1);
        return main;
    }

    /** Another screen hands a number to the keypad, as "call this number" does. */
    static void handToKeypad(String number) {
        Intent intent = new Intent(BroadcastActions.SWITCH_TAB);
        intent.putExtra("layout_index", 2);
        intent.putExtra("phone_number", number);
        DTApplication.getInstance().sendBroadcast(intent);
        TestApp.idle(1);
    }

    static String typed(Activity main) {
        return ((TextView) main.findViewById(IdRes.keypad_first_top_contact_num)).getText().toString();
    }

    @Test
    public void aNumberHandedToTheKeypadReplacesWhatWasThere() {
        MainElrania main = openKeypad();
        handToKeypad("999");
        handToKeypad("4155550100");
        assertEquals("4155550100", typed(main));
    }

    @Test
    public void aCodeOneNumberTooShortIsRefusedAsInvalid() {
        MainElrania main = pickUnitedStates();
        handToKeypad("55501");
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Tap.view(main.findViewById(IdRes.ll_call));
        assertTrue(Wait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(IdRes.title_message) != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(StringIds.invalid_number), ((TextView) dialog.findViewById(IdRes.title_message)).getText().toString());
        assertEquals(main.getString(StringIds.keypad_invalid_num_tip), ((TextView) dialog.findViewById(IdRes.message)).getText().toString());
    }

    @Test
    public void anInternationalPrefixIsCutOnlyFromTheFrontOnTheNoticesOk() {
        MainElrania main = pickUnitedStates();
        handToKeypad("00442070001234");
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Tap.view(main.findViewById(IdRes.ll_call));
        String notice = main.getString(StringIds.keypad_call_international_prefix);
        assertTrue(Wait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Tap.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), notice) != null));
        Tap.word(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(StringIds.ok));
        assertEquals("442070001234", typed(main));
    }

    @Test
    public void fromTheRecentsTheKeypadTabLeadsBackToTheKeys() {
        MainElrania main = openKeypad();
        Tap.word(main.getWindow().getDecorView(), main.getString(StringIds.recents));
        assertTrue(main.findViewById(IdRes.history_viewpager).isShown());
        TextView label = Tap.find(main.getWindow().getDecorView(), main.getString(StringIds.title_bottom_keypad));
        assertNotNull(label);
        assertTrue("the word is cut", label.getLayout().getHeight() <= label.getHeight()); // its lines all fit, as the other tabs' words
        // the label stands in the hidden Keypad tab's place, within its width and off the Messages and Find tabs
        Rect keypad = new Rect(), room = new Rect();
        main.findViewById(IdRes.KeypadLayout).getGlobalVisibleRect(keypad);
        ((View) label.getParent()).getGlobalVisibleRect(room);
        assertEquals("the label's room is not the Keypad tab's", keypad.left + "-" + keypad.right, room.left + "-" + room.right);
        Tap.view(label); // a touch on the word does what one on the picture above it does
        assertTrue(main.findViewById(IdRes.keypad_one).isShown());
    }

    @Test
    public void theRemainingCreditFollowsABalanceChange() {
        MainElrania main = openKeypad();
        TextView credit = main.findViewById(IdRes.tv_contact_name);
        BillingService.setBalance(40);
        Tap.view(main.findViewById(IdRes.MoreLayout)); // More asks the service for the balance
        Tap.view(main.findViewById(IdRes.KeypadLayout)); // and the keypad is back before the answer
        String expected = main.getString(StringIds.keypad_credit_remain, 40f);
        assertTrue(credit.getText().toString(), Wait.until(() -> expected.equals(credit.getText().toString())));
    }

    @Test
    public void theCreditLineAndTheFreeCreditHintStandApart() {
        MainElrania main = openKeypad(); // a new account's few credits bring the hint beside the remaining credit
        UsersJobsTest.apart(main.findViewById(IdRes.tv_contact_name), Tap.find(main.getWindow().getDecorView(), main.getString(StringIds.credit_earn_free_credit_hint)));
    }

    @Test
    public void theCountrysCodeAndNameStandApart() {
        MainElrania main = pickUnitedStates(); // "+1" and "United States"
        UsersJobsTest.apart(main.findViewById(IdRes.keypad_first_top_code_text), main.findViewById(IdRes.keypad_first_top_country_text));
    }
}
