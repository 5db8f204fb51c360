package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;
import app.billing.Wait;
import app.resources.IdRes;
import app.resources.StringIds;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.activity.MoreMyAccountActivity;
import me.elrania.app.im.activity.MoreSetupPasswordActivity;
import me.elrania.app.im.util.DtUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Setting up and changing the account's password from My account. */
@RunWith(RobolectricTestRunner.class)
public class PasswordJobsTest {

    static MoreMyAccountActivity openMyAccount() {
        return (MoreMyAccountActivity) SettingsJobsTest.tapOpens(SettingsJobsTest.openSettings(), IdRes.myaccount_settings);
    }

    /** Fills the password screen and taps OK; returns once the service's answer is shown. */
    static MoreSetupPasswordActivity submit(MoreMyAccountActivity account, String current, String password, String confirm) {
        MoreSetupPasswordActivity screen = (MoreSetupPasswordActivity) SettingsJobsTest.tapOpens(account, IdRes.more_setup_password);
        ((EditText) screen.findViewById(IdRes.setup_password_password_current)).setText(current);
        ((EditText) screen.findViewById(IdRes.setup_password_password_edit)).setText(password);
        ((EditText) screen.findViewById(IdRes.setup_password_password_confirm)).setText(confirm);
        ShadowToast.reset();
        screen.findViewById(IdRes.setup_password_ok_btn).performClick();
        Wait.until(() -> ShadowToast.getLatestToast() != null);
        return screen;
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
    public void changePasswordTakesTheCurrentOne() {
        MoreMyAccountActivity account = openMyAccount();
        submit(account, "", "secret12", "secret12");
        MoreSetupPasswordActivity screen = submit(openMyAccount(), "secret12", "newpass34", "newpass34");
        assertEquals(screen.getString(StringIds.modify_password_success), ShadowToast.getTextOfLatestToast());
    }
}
