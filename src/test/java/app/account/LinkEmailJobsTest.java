package app.account;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import app.dialog2.CustomDialog;
import android.widget.TextView;
import app.resources.IdRes;
import app.resources.StringIds;
import me.elrania.app.im.TestApp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Linking an email address to the account from My account. */
@RunWith(RobolectricTestRunner.class)
public class LinkEmailJobsTest extends DialogsClosed {

    @Test
    public void linkingAnEmailReportsThatNoCodeCanBeSent() {
        Activity bind = SettingsJobsTest.tapOpens(PasswordJobsTest.openMyAccount(), IdRes.more_bind_email);
        Activity link = SettingsJobsTest.tapOpens(bind, IdRes.link_or_replace_layout);
        ((EditText) link.findViewById(IdRes.et_input_email)).setText("ada@example.org");
        link.findViewById(IdRes.ll_input_email_continue).performClick();
        TestApp.idle(3);
        CustomDialog confirm = (CustomDialog) ShadowDialog.getLatestDialog();
        confirm.getBuilder().getPositiveButtonView().performClick();
        TestApp.idle(3);
        TextView shown = ShadowDialog.getLatestDialog().findViewById(IdRes.message);
        assertEquals(link.getString(StringIds.failed_to_send_access_code), shown.getText().toString());
    }
}
