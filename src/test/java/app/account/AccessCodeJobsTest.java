package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import app.billing.Wait;
import app.layouts.Tap;
import app.resources.IdRes;
import app.resources.StringIds;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.activity.LinkSecondPhoneActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs on My account's phone numbers once the main one is linked: a second number, and a new main number. */
@RunWith(RobolectricTestRunner.class)
public class AccessCodeJobsTest extends DialogsClosed {

    static final String OTHER = "6175550199";
    static final String OTHER_SHOWN = "+1 (617) 555-0199";

    /** My account's phone row, with the main number linked: the numbers screen. */
    static Activity openNumbers() {
        LinkPhoneJobsTest.linkPhone();
        return SettingsJobsTest.touchOpens(PasswordJobsTest.openMyAccount(), IdRes.more_bind_phone);
    }

    @Test
    public void aSecondNumberIsLinkedWithTheCodeSentToIt() {
        LinkSecondPhoneActivity link = (LinkSecondPhoneActivity) SettingsJobsTest.touchOpens(openNumbers(), IdRes.bind_first_add_layout);
        LinkPhoneJobsTest.askCode(link, OTHER, OTHER_SHOWN);
        LinkEmailJobsTest.typeCode(link.currentLayout, LinkPhoneJobsTest.code(OTHER), IdRes.second_bind_code_continue);
        Tap.view(LinkEmailJobsTest.dialogSaying(link.getString(StringIds.linkphone_second_bind_ok_text)).getBuilder().getNegativeButtonView());
        assertTrue(Wait.until(link::isFinishing));
        assertEquals("1" + OTHER, SettingsJobsTest.serviceAccount().optString("secondPhoneNumber"));
        TextView shown = SettingsJobsTest.touchOpens(PasswordJobsTest.openMyAccount(), IdRes.more_bind_phone).findViewById(IdRes.bind_first_add_tv);
        assertEquals("+1" + OTHER, shown.getText().toString());
    }

    @Test
    public void theMainNumberIsChangedWithTheCodeSentToTheNewOne() {
        Activity numbers = openNumbers();
        Tap.scrolledTo(numbers.findViewById(IdRes.bind_first_main_layout));
        Tap.view(LinkEmailJobsTest.dialogSaying(numbers.getString(StringIds.change_linkphone_dialog_text, "1" + LinkPhoneJobsTest.NUMBER))
                .getBuilder().getPositiveButtonView());
        TestApp.idle(1);
        Intent next = shadowOf(numbers).getNextStartedActivity();
        LinkSecondPhoneActivity link = TestApp.launch(LinkSecondPhoneActivity.class, next);
        LinkPhoneJobsTest.askCode(link, OTHER, OTHER_SHOWN);
        LinkEmailJobsTest.typeCode(link.currentLayout, LinkPhoneJobsTest.code(OTHER), IdRes.second_bind_code_continue);
        assertTrue(Wait.until(link::isFinishing));
        assertEquals("1" + OTHER, SettingsJobsTest.serviceAccount().optString("phoneNumber"));
        TextView row = PasswordJobsTest.openMyAccount().findViewById(IdRes.more_bind_phone_text);
        assertEquals("1" + OTHER, row.getText().toString());
    }
}
