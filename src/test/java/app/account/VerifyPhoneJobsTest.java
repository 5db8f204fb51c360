package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import app.billing.Wait;
import app.layouts.Tap;
import app.resources.IdRes;
import app.resources.StringIds;
import app.util.TelephonyUtil;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.activity.LinkSecondPhoneActivity;
import me.elrania.app.im.activity.MoreMyAccountActivity;
import me.elrania.app.im.activity.VerifyPhoneNumberActivity;
import me.elrania.app.im.manager.DTApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Linking this phone's own number from My account: the service asks for a call to it first, so the
 * app waits on the phone verification screen; no call comes (no telephone network here), and when
 * the wait runs out the app asks for the code by SMS, which is typed on the link screen.
 */
@RunWith(RobolectricTestRunner.class)
public class VerifyPhoneJobsTest extends DialogsClosed {

    @Test
    public void thisPhonesNumberIsVerifiedWithTheSmsCodeAfterTheCallWaitRunsOut() {
        MoreMyAccountActivity account = PasswordJobsTest.openMyAccount();
        shadowOf(DTApplication.getInstance()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // this phone's SIM reports the number
        shadowOf(TelephonyUtil.telephonyManager).setLine1Number("+1" + LinkPhoneJobsTest.NUMBER);
        LinkSecondPhoneActivity link = (LinkSecondPhoneActivity) SettingsJobsTest.touchOpens(account, IdRes.more_bind_phone);
        LinkPhoneJobsTest.typeNumber(link, LinkPhoneJobsTest.NUMBER);
        Intent[] started = new Intent[1];
        assertTrue(Wait.until(() -> (started[0] = shadowOf(link).getNextStartedActivity()) != null
                && VerifyPhoneNumberActivity.class.getName().equals(started[0].getComponent().getClassName())));
        VerifyPhoneNumberActivity verify = TestApp.launch(VerifyPhoneNumberActivity.class, started[0]);
        assertEquals(0, LinkPhoneJobsTest.code(LinkPhoneJobsTest.NUMBER));
        TestApp.idle(1);
        assertEquals(View.VISIBLE, verify.waitProgressLayout.getVisibility());
        TestApp.idle(15);
        assertTrue(Wait.until(() -> verify.isFinishing() && LinkPhoneJobsTest.code(LinkPhoneJobsTest.NUMBER) != 0
                && link.currentLayout.getId() == IdRes.linksecondphone_bind_code));
        int code = LinkPhoneJobsTest.code(LinkPhoneJobsTest.NUMBER);
        LinkEmailJobsTest.typeCode(link.currentLayout, LinkEmailJobsTest.wrong(code), IdRes.second_bind_code_continue);
        LinkPhoneJobsTest.refused(link);
        LinkEmailJobsTest.typeCode(link.currentLayout, code, IdRes.second_bind_code_continue);
        Tap.view(LinkEmailJobsTest.dialogSaying(link.getString(StringIds.linkphone_bind_ok_text)).getBuilder().getNegativeButtonView());
        assertTrue(Wait.until(link::isFinishing));
        assertEquals("1" + LinkPhoneJobsTest.NUMBER, SettingsJobsTest.serviceAccount().optString("phoneNumber"));
        TextView row = PasswordJobsTest.openMyAccount().findViewById(IdRes.more_bind_phone_text);
        assertEquals("1" + LinkPhoneJobsTest.NUMBER, row.getText().toString());
    }
}
