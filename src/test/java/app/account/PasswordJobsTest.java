package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ToggleButton;
import android.widget.TextView;
import app.billing.CreditsJobsTest;
import app.billing.Wait;
import app.layouts.Tap;
import app.resources.IdRes;
import app.resources.StringIds;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.activity.LinkEmailAddressForPasswordProtectionActivity;
import me.elrania.app.im.activity.LinkPhoneForPasswordProtectionActivity;
import me.elrania.app.im.activity.MoreMyAccountActivity;
import me.elrania.app.im.activity.MoreSettingsActivity;
import me.elrania.app.im.activity.PasswordLoginActivity;
import me.elrania.app.im.activity.MoreSetupPasswordActivity;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.tp.AccountService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Setting up and changing the account's password from My account. */
@RunWith(RobolectricTestRunner.class)
public class PasswordJobsTest extends DialogsClosed {

    static MoreMyAccountActivity openMyAccount() {
        return (MoreMyAccountActivity) SettingsJobsTest.touchOpens(SettingsJobsTest.openSettings(), IdRes.myaccount_settings);
    }

    /** Fills the password screen and taps OK; returns once the service's answer is shown. */
    static MoreSetupPasswordActivity submit(MoreMyAccountActivity account, String current, String password, String confirm) {
        MoreSetupPasswordActivity screen = (MoreSetupPasswordActivity) SettingsJobsTest.touchOpens(account, IdRes.more_setup_password);
        if (!current.isEmpty()) { // the current password is asked only once one is kept
            type(screen, IdRes.setup_password_password_current, StringIds.more_setup_password_password_current_hint, current);
        }
        type(screen, IdRes.setup_password_password_edit, StringIds.more_setup_password_password_edit_hint, password);
        type(screen, IdRes.setup_password_password_confirm, StringIds.more_setup_password_password_confirm_hint, confirm);
        ShadowToast.reset();
        Dialog before = ShadowDialog.getLatestDialog();
        Tap.scrolledTo(screen.findViewById(IdRes.setup_password_ok_btn));
        // the service's answer shows a toast; a refused entry clears the fields or shows a dialog
        EditText entered = screen.findViewById(IdRes.setup_password_password_edit);
        Wait.until(() -> ShadowToast.getLatestToast() != null || entered.length() == 0 || ShadowDialog.getLatestDialog() != before);
        return screen;
    }

    /**
     * Touches the box, which tells by its whole hint which password it takes, and types the text:
     * the box's clear picture shows once it has text.
     */
    static void type(MoreSetupPasswordActivity screen, int id, int hint, String text) {
        EditText box = screen.findViewById(id);
        View clear = ((ViewGroup) box.getParent()).getChildAt(1); // the box's clear picture
        Tap.view(box);
        assertEquals(screen.getString(hint), String.valueOf(box.getHint()));
        assertTrue("the hint is cut", box.getPaint().measureText(box.getHint().toString()) <= box.getWidth() - box.getTotalPaddingLeft() - box.getTotalPaddingRight());
        assertFalse("the empty box shows its clear picture", clear.isShown());
        box.setText(text);
        assertTrue("the box's text shows no clear picture", clear.isShown());
    }

    @Test
    public void setUpPasswordIsKeptAndTheRowThenOffersToChangeIt() {
        MoreMyAccountActivity account = openMyAccount();
        MoreSetupPasswordActivity screen = submit(account, "", "secret12", "secret12");
        assertEquals(screen.getString(StringIds.more_setup_password_password_success), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertEquals(DtUtil.md5HexDigest("secret12"), SettingsJobsTest.serviceAccount().optString("password"));
        account = openMyAccount();
        TextView row = account.findViewById(IdRes.more_setup_password_text);
        assertEquals(account.getString(StringIds.modify_password), row.getText().toString());
    }

    @Test
    public void passwordProtectionCanBeTurnedOffAndIsKept() {
        submit(openMyAccount(), "", "secret12", "secret12");
        MoreMyAccountActivity account = openMyAccount();
        ToggleButton protection = account.findViewById(IdRes.more_password_protection_button);
        assertTrue(protection.isShown() && protection.isChecked());
        Tap.scrolledTo(protection);
        assertFalse(account.getSharedPreferences("local_more_settings", Context.MODE_PRIVATE).getBoolean("protection", true));
        assertFalse(openMyAccount().<ToggleButton>findViewById(IdRes.more_password_protection_button).isChecked());
    }

    /** Sets a password, leaves the app for three minutes and comes back: the password is asked. */
    static PasswordLoginActivity comeBackToProtectedApp() {
        submit(openMyAccount(), "", "secret12", "secret12");
        MoreMyAccountActivity account = openMyAccount();
        account.onUserLeaveHint();
        TestApp.idle(181);
        MoreSettingsActivity back = TestApp.launch(MoreSettingsActivity.class, new Intent(account, MoreSettingsActivity.class));
        Intent next = shadowOf(back).getNextStartedActivity();
        assertEquals(PasswordLoginActivity.class.getName(), next.getComponent().getClassName());
        return TestApp.launch(PasswordLoginActivity.class, next);
    }

    @Test
    public void protectedAppAsksForThePasswordAfterThreeMinutesAway() {
        PasswordLoginActivity login = comeBackToProtectedApp();
        EditText box = login.findViewById(IdRes.password_login_edit);
        Tap.view(box);
        String hint = box.getHint().toString();
        assertEquals(login.getString(StringIds.dingtonepassword), hint);
        assertTrue("the hint is cut", box.getPaint().measureText(hint) <= box.getWidth() - box.getTotalPaddingLeft() - box.getTotalPaddingRight());
        View clear = login.findViewById(IdRes.password_login_edit_clear_btn);
        assertFalse("the empty box shows its clear button", clear.isShown());
        box.setText("guess123");
        TestApp.idle(1);
        Tap.view(clear);
        assertEquals("", box.getText().toString());
        assertFalse(clear.isShown());
        box.setText("guess123");
        Tap.view(box);
        assertEquals("the box and its clear button do not fill the row", login.findViewById(android.R.id.content).getWidth(), box.getWidth() + clear.getWidth());
        Tap.scrolledTo(login.findViewById(IdRes.password_login_btn));
        assertEquals(login.getString(StringIds.password_wrong), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        Tap.view(box);
        box.setText("secret12");
        Tap.scrolledTo(login.findViewById(IdRes.password_login_btn));
        TestApp.idle(1);
        assertTrue(login.isFinishing());
    }

    /** Three wrong passwords lock the login: the box tells the time left, and LOGIN still reads on its locked ground. */
    @Test
    public void threeWrongPasswordsLockTheLoginAndTellTheTimeLeft() {
        PasswordLoginActivity login = comeBackToProtectedApp();
        EditText box = login.findViewById(IdRes.password_login_edit);
        Button button = login.findViewById(IdRes.password_login_btn);
        for (int i = 0; i < 3; i++) {
            Tap.view(box);
            box.setText("guess123");
            Tap.scrolledTo(button);
        }
        assertFalse(box.isEnabled() || button.isEnabled());
        assertTrue("no time left in \"" + box.getHint() + "\"", box.getHint().toString().matches(".*\\d.*"));
        assertTrue("LOGIN vanishes into its locked ground", CreditsJobsTest.reads(button.getCurrentTextColor(), CreditsJobsTest.ground(button.getBackground())));
    }

    /** LOGIN stands out from its button, drawn for real. Opened directly: native graphics never idle on the splash. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theLoginWordReadsOnItsButton() {
        PasswordLoginActivity login = TestApp.launch(PasswordLoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), PasswordLoginActivity.class));
        SettingsJobsTest.wordsReadOnGround(login.findViewById(IdRes.password_login_btn));
    }

    @Test
    public void forgottenPasswordCannotBeRecoveredWithoutALinkedEmailOrPhone() {
        PasswordLoginActivity login = comeBackToProtectedApp();
        ShadowToast.reset();
        Tap.scrolledTo(login.findViewById(IdRes.password_login_forgetpassword));
        assertTrue(Wait.until(() -> ShadowToast.getLatestToast() != null));
        assertEquals(login.getString(StringIds.recover_password_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    /**
     * Recovery from the login screen's "forgot password" to the linked phone: the code sent there,
     * typed on the code screen the app opens, lets a new password be set.
     */
    @Test
    public void aForgottenPasswordIsReplacedWithTheCodeSentToTheLinkedPhone() {
        LinkPhoneJobsTest.linkPhone();
        PasswordLoginActivity login = comeBackToProtectedApp();
        Tap.scrolledTo(login.findViewById(IdRes.password_login_forgetpassword));
        assertTrue(Wait.until(() -> shadowOf(login).peekNextStartedActivity() != null));
        LinkPhoneForPasswordProtectionActivity code = TestApp.launch(LinkPhoneForPasswordProtectionActivity.class, shadowOf(login).getNextStartedActivity());
        LinkEmailJobsTest.typeCode(code.currentLayout, LinkPhoneJobsTest.code(LinkPhoneJobsTest.NUMBER), IdRes.second_bind_code_continue);
        assertTrue(Wait.until(() -> shadowOf(code).peekNextStartedActivity() != null));
        setNewPassword(TestApp.launch(MoreSetupPasswordActivity.class, shadowOf(code).getNextStartedActivity()));
    }

    /** On the set-password screen a recovery opens: the new password is taken by the service. */
    static void setNewPassword(MoreSetupPasswordActivity screen) {
        type(screen, IdRes.setup_password_password_edit, StringIds.more_setup_password_password_edit_hint, "newpass34");
        type(screen, IdRes.setup_password_password_confirm, StringIds.more_setup_password_password_confirm_hint, "newpass34");
        ShadowToast.reset();
        Tap.scrolledTo(screen.findViewById(IdRes.setup_password_ok_btn));
        assertTrue(Wait.until(() -> ShadowToast.getLatestToast() != null));
        assertEquals(screen.getString(StringIds.modify_password_success), ShadowToast.getTextOfLatestToast());
        assertEquals(DtUtil.md5HexDigest("newpass34"), SettingsJobsTest.serviceAccount().optString("password"));
    }

    /** The same recovery to the linked email: the code mailed there lets a new password be set. */
    @Test
    public void aForgottenPasswordIsReplacedWithTheCodeMailedToTheLinkedEmail() {
        LinkEmailJobsTest.linkEmail();
        PasswordLoginActivity login = comeBackToProtectedApp();
        Tap.scrolledTo(login.findViewById(IdRes.password_login_forgetpassword));
        assertTrue(Wait.until(() -> shadowOf(login).peekNextStartedActivity() != null));
        LinkEmailAddressForPasswordProtectionActivity code = TestApp.launch(LinkEmailAddressForPasswordProtectionActivity.class, shadowOf(login).getNextStartedActivity());
        LinkEmailJobsTest.typeCode(code.currentPanel, AccountService.deliveredCode(LinkEmailJobsTest.EMAIL), IdRes.link_bind_email_continue);
        assertTrue(Wait.until(() -> shadowOf(code).peekNextStartedActivity() != null));
        setNewPassword(TestApp.launch(MoreSetupPasswordActivity.class, shadowOf(code).getNextStartedActivity()));
    }

    @Test
    public void changePasswordTakesTheCurrentOne() {
        MoreMyAccountActivity account = openMyAccount();
        submit(account, "", "secret12", "secret12");
        MoreSetupPasswordActivity screen = submit(openMyAccount(), "secret12", "newpass34", "newpass34");
        assertEquals(screen.getString(StringIds.modify_password_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongCurrentPasswordIsRefusedAndTheOldOneStays() {
        submit(openMyAccount(), "", "secret12", "secret12");
        MoreSetupPasswordActivity screen = submit(openMyAccount(), "guess123", "newpass34", "newpass34");
        TextView shown = ShadowDialog.getLatestDialog().findViewById(IdRes.message);
        assertEquals(screen.getString(StringIds.password_current_error_tip), shown.getText().toString());
        assertEquals(DtUtil.md5HexDigest("secret12"), SettingsJobsTest.serviceAccount().optString("password"));
    }

    @Test
    public void passwordChangedElsewhereMakesTheChangeFail() throws Exception {
        submit(openMyAccount(), "", "secret12", "secret12");
        SettingsJobsTest.serviceAccount().put("password", DtUtil.md5HexDigest("changed99"));
        MoreSetupPasswordActivity screen = submit(openMyAccount(), "secret12", "newpass34", "newpass34");
        assertEquals(screen.getString(StringIds.modify_password_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(DtUtil.md5HexDigest("changed99"), SettingsJobsTest.serviceAccount().optString("password"));
    }

    @Test
    public void tooShortOrUnconfirmedPasswordIsNotSent() {
        MoreMyAccountActivity account = openMyAccount();
        MoreSetupPasswordActivity screen = submit(account, "", "abc", "abc");
        assertEquals("", ((EditText) screen.findViewById(IdRes.setup_password_password_edit)).getText().toString());
        screen = submit(account, "", "secret12", "secret13");
        assertEquals("", ((EditText) screen.findViewById(IdRes.setup_password_password_confirm)).getText().toString());
        assertFalse(screen.isFinishing());
        assertFalse(SettingsJobsTest.serviceAccount().has("password"));
    }
}
