package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import app.billing.Wait;
import app.callhistory.db.CallHistoryDb;
import app.dialog2.CustomDialog;
import app.layouts.Tap;
import app.resources.IdRes;
import app.resources.StringIds;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.activity.LinkEmailAddressActivity;
import me.elrania.app.im.activity.MoreBindEmailActivity;
import me.elrania.app.im.manager.ActivationManager;
import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.tp.AccountService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Linking an email address to the account from My account, with the code mailed to it. */
@RunWith(RobolectricTestRunner.class)
public class LinkEmailJobsTest extends DialogsClosed {

    static final int[] KEYS = {IdRes.code_keypad_zero, IdRes.code_keypad_one, IdRes.code_keypad_two, IdRes.code_keypad_three,
            IdRes.code_keypad_four, IdRes.code_keypad_five, IdRes.code_keypad_six, IdRes.code_keypad_seven,
            IdRes.code_keypad_eight, IdRes.code_keypad_nine};

    /** Clears the code boxes and types the code on the code panel's keypad, then taps its continue button. */
    static void typeCode(View panel, int code, int continueId) {
        for (int i = 0; i < 4; i++) {
            Tap.view(panel.findViewById(IdRes.code_keypad_delete));
        }
        for (char digit : String.valueOf(code).toCharArray()) {
            Tap.view(panel.findViewById(KEYS[digit - '0']));
        }
        Tap.view(panel.findViewById(continueId));
    }

    /** Each of the code panel's empty boxes shows whole, with room for its digit. */
    static void codeBoxesHoldADigit(View panel, int... boxes) {
        for (int id : boxes) {
            EditText box = panel.findViewById(id);
            assertTrue(box.length() == 0 && Tap.whole(box)
                    && box.getWidth() >= box.getTotalPaddingLeft() + box.getTotalPaddingRight() + box.getTextSize()); // a digit is narrower than its size
        }
    }

    /** A four-digit code that is not the one delivered. */
    static int wrong(int code) {
        return 1000 + (code - 1000 + 1) % 9000;
    }

    /** Waits for the program's dialog with this message and returns it. */
    public static CustomDialog dialogSaying(String text) {
        assertTrue(text, Wait.until(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && text.equals(String.valueOf(((TextView) ShadowDialog.getLatestDialog().findViewById(IdRes.message)).getText()))));
        return (CustomDialog) ShadowDialog.getLatestDialog();
    }

    static final String EMAIL = "mira.k@example.net";

    /** From My account, asks for the email to be linked; returns the screen once its code is mailed. */
    static LinkEmailAddressActivity askCode() {
        Activity bind = SettingsJobsTest.touchOpens(PasswordJobsTest.openMyAccount(), IdRes.more_bind_email);
        LinkEmailAddressActivity link = (LinkEmailAddressActivity) SettingsJobsTest.touchOpens(bind, IdRes.link_or_replace_layout);
        ((EditText) link.findViewById(IdRes.et_input_email)).setText(EMAIL);
        Tap.scrolledTo(link.findViewById(IdRes.ll_input_email_continue));
        Tap.view(dialogSaying(link.getString(StringIds.more_myprofile_input_email_dialog_content, EMAIL)).getBuilder().getPositiveButtonView());
        assertTrue(Wait.until(() -> AccountService.deliveredCode(EMAIL) != 0 && link.accessCodeDigit1 != null));
        return link;
    }

    /** Links the email with the code mailed to it. */
    static void linkEmail() {
        LinkEmailAddressActivity link = askCode();
        typeCode(link.currentPanel, AccountService.deliveredCode(EMAIL), IdRes.link_bind_email_continue);
        Tap.view(dialogSaying(link.getString(StringIds.bind_email_ok_content)).getBuilder().getNegativeButtonView());
    }

    @Test
    public void anEmailIsLinkedWithTheCodeMailedToItAfterAWrongOneIsRefused() {
        LinkEmailAddressActivity link = askCode();
        codeBoxesHoldADigit(link.currentPanel, IdRes.bind_code_access_code_one, IdRes.bind_code_access_code_two,
                IdRes.bind_code_access_code_three, IdRes.bind_code_access_code_four);
        int code = AccountService.deliveredCode(EMAIL);
        typeCode(link.currentPanel, wrong(code), IdRes.link_bind_email_continue);
        Tap.view(dialogSaying(link.getString(StringIds.bind_email_enter_the_correct_access_code)).getBuilder().getNeutralButtonView());
        assertEquals("", SettingsJobsTest.serviceAccount().optString("email"));
        typeCode(link.currentPanel, code, IdRes.link_bind_email_continue);
        Tap.view(dialogSaying(link.getString(StringIds.bind_email_ok_content)).getBuilder().getNegativeButtonView());
        assertEquals(EMAIL, SettingsJobsTest.serviceAccount().optString("email"));
        MoreBindEmailActivity shown = TestApp.launch(MoreBindEmailActivity.class, shadowOf(link).getNextStartedActivity());
        assertEquals(EMAIL, shown.addressView.getText().toString());
        assertTrue(shown.addressView.isShown());
        TextView row = PasswordJobsTest.openMyAccount().findViewById(IdRes.more_link_email_text);
        assertEquals(EMAIL, row.getText().toString());
    }

    @Test
    public void theVerifyReminderCodeScreenSaysWhichAddressGotNoCode() {
        Activity account = PasswordJobsTest.openMyAccount();
        ActivationManager.getInstance().showVerifyEmailDialog(EMAIL, account);
        Tap.view(dialogSaying(String.format(account.getString(StringIds.verifyemaildialogtext), EMAIL)).getBuilder().getNeutralButtonView());
        LinkEmailAddressActivity link = TestApp.launch(LinkEmailAddressActivity.class,
                shadowOf(DTApplication.getInstance().getDtActivity()).getNextStartedActivity());
        Tap.view(link.currentPanel.findViewById(IdRes.link_bind_email_continue));
        String registered = CallHistoryDb.formatCallDate(ActivationManager.getInstance().getRegisterSuccessTime());
        dialogSaying(link.getString(StringIds.bind_email_no_access_code_content1, EMAIL, registered));
    }

    @Test
    public void theVerifyReminderCodeLinksTheEmailAfterTheUserLeavesTheScreenAndComesBack() {
        Activity account = PasswordJobsTest.openMyAccount();
        ActivationManager.getInstance().showVerifyEmailDialog(EMAIL, account);
        Tap.view(dialogSaying(String.format(account.getString(StringIds.verifyemaildialogtext), EMAIL)).getBuilder().getNeutralButtonView());
        ActivityController<LinkEmailAddressActivity> screen = Robolectric.buildActivity(LinkEmailAddressActivity.class,
                shadowOf(DTApplication.getInstance().getDtActivity()).getNextStartedActivity()).setup();
        LinkEmailAddressActivity link = screen.get();
        assertTrue(Wait.until(() -> AccountService.deliveredCode(EMAIL) != 0));
        int code = AccountService.deliveredCode(EMAIL);
        // the user opens another app to read the mail, and comes back
        screen.pause().stop();
        TestApp.idle(1);
        screen.restart().start().resume();
        TestApp.idle(1);
        typeCode(link.currentPanel, code, IdRes.link_bind_email_continue);
        Tap.view(dialogSaying(link.getString(StringIds.bind_email_ok_content)).getBuilder().getNegativeButtonView());
        assertEquals(EMAIL, SettingsJobsTest.serviceAccount().optString("email"));
    }
}
