package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import app.billing.Wait;
import app.layouts.Tap;
import app.resources.IdRes;
import app.resources.StringIds;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.activity.LinkEmailAddressActivity;
import me.elrania.app.im.activity.MoreBindEmailActivity;
import me.syvovik.app.im.tp.AccountService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Replacing and removing the email linked to the account, from My account's email row. */
@RunWith(RobolectricTestRunner.class)
public class LinkedEmailChangeJobsTest extends DialogsClosed {

    static final String NEW_EMAIL = "mira.kovac@example.org";

    static MoreBindEmailActivity openBindScreen() {
        return (MoreBindEmailActivity) SettingsJobsTest.touchOpens(PasswordJobsTest.openMyAccount(), IdRes.more_bind_email);
    }

    /** Taps the bind screen's row and picks the one entry of the warning menu it shows (below its title and note). */
    static void pick(MoreBindEmailActivity bind, int row) {
        Tap.scrolledTo(bind.findViewById(row));
        ListView menu = ShadowDialog.getLatestDialog().findViewById(IdRes.content_list);
        Tap.view(menu.getChildAt(2 - menu.getFirstVisiblePosition()));
        TestApp.idle(1);
    }

    @Test
    public void anotherEmailReplacesTheLinkedOneWithTheCodeMailedToIt() {
        LinkEmailJobsTest.linkEmail();
        MoreBindEmailActivity bind = openBindScreen();
        pick(bind, IdRes.link_or_replace_layout);
        LinkEmailAddressActivity link = TestApp.launch(LinkEmailAddressActivity.class, shadowOf(bind).getNextStartedActivity());
        ((EditText) link.findViewById(IdRes.et_input_email)).setText(NEW_EMAIL);
        Tap.scrolledTo(link.findViewById(IdRes.ll_input_email_continue));
        Tap.view(LinkEmailJobsTest.dialogSaying(link.getString(StringIds.more_myprofile_input_email_dialog_content, NEW_EMAIL)).getBuilder().getPositiveButtonView());
        assertTrue(Wait.until(() -> AccountService.deliveredCode(NEW_EMAIL) != 0 && link.accessCodeDigit1 != null));
        int code = AccountService.deliveredCode(NEW_EMAIL);
        LinkEmailJobsTest.typeCode(link.currentPanel, LinkEmailJobsTest.wrong(code), IdRes.link_bind_email_continue);
        Tap.view(LinkEmailJobsTest.dialogSaying(link.getString(StringIds.bind_email_enter_the_correct_access_code)).getBuilder().getNeutralButtonView());
        assertEquals(LinkEmailJobsTest.EMAIL, SettingsJobsTest.serviceAccount().optString("email"));
        LinkEmailJobsTest.typeCode(link.currentPanel, code, IdRes.link_bind_email_continue);
        Tap.view(LinkEmailJobsTest.dialogSaying(link.getString(StringIds.bind_email_ok_content)).getBuilder().getNegativeButtonView());
        assertEquals(NEW_EMAIL, SettingsJobsTest.serviceAccount().optString("email"));
        MoreBindEmailActivity shown = TestApp.launch(MoreBindEmailActivity.class, shadowOf(link).getNextStartedActivity());
        assertEquals(NEW_EMAIL, shown.addressView.getText().toString());
        TextView row = PasswordJobsTest.openMyAccount().findViewById(IdRes.more_link_email_text);
        assertEquals(NEW_EMAIL, row.getText().toString());
    }

    /** Removing is offered while the account keeps another way in: here the phone number linked first. */
    @Test
    public void aLinkedEmailIsRemovedAndLinkingIsOfferedAgain() {
        LinkPhoneJobsTest.linkPhone();
        LinkEmailJobsTest.linkEmail();
        MoreBindEmailActivity bind = openBindScreen();
        pick(bind, IdRes.bind_email_remove);
        assertTrue(Wait.until(() -> !bind.addressView.isShown()));
        assertEquals("", SettingsJobsTest.serviceAccount().optString("email"));
        assertEquals(bind.getString(StringIds.email_link_address), bind.actionButton.getText().toString());
        TextView row = PasswordJobsTest.openMyAccount().findViewById(IdRes.more_link_email_text);
        assertEquals(bind.getString(StringIds.more_link_email_address), row.getText().toString());
    }
}
