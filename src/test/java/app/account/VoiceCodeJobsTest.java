package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.TextView;
import app.billing.Wait;
import app.resources.IdRes;
import app.resources.StringIds;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.activity.LinkSecondPhoneActivity;
import me.elrania.app.im.activity.VoiceActivationActivity;
import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.tp.AccountService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The access code by voice call, on the link-a-phone code screen: once two codes sent by SMS did not
 * come, the screen offers a call; the service calls the phone from its voice line, and the app,
 * listening for that call, links the number by it.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceCodeJobsTest extends DialogsClosed {

    /** The phone rings with a call from this number, as the telephone network delivers it. */
    static void ring(String from) {
        DTApplication app = DTApplication.getInstance();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING, from);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, from));
        TestApp.idle(1);
    }

    @Test
    public void aPhoneIsLinkedByTheServicesVoiceCallAfterTwoSmsCodesDidNotCome() {
        LinkSecondPhoneActivity link = LinkPhoneJobsTest.askCode();
        TestApp.idle(31);
        assertTrue(link.resendButton.isShown());
        link.resendButton.performClick();
        String resend = link.getString(StringIds.resend_access_code_prompt_content, LinkPhoneJobsTest.SHOWN);
        LinkEmailJobsTest.dialogSaying(resend).getBuilder().getPositiveButtonView().performClick();
        assertTrue(Wait.until(link.bindCodeTimeLayout::isShown));
        TestApp.idle(31);
        assertTrue(link.voiceButton.isShown());
        VoiceActivationActivity voice = (VoiceActivationActivity) SettingsJobsTest.tapOpens(link, IdRes.bind_code_voice_btn);
        voice.findViewById(IdRes.call_request_layout).performClick();
        assertTrue(Wait.until(() -> !AccountService.deliveredCall("1" + LinkPhoneJobsTest.NUMBER).isEmpty()));
        ring("+16175550199");
        assertEquals("", SettingsJobsTest.serviceAccount().optString("phoneNumber"));
        ring(AccountService.deliveredCall("1" + LinkPhoneJobsTest.NUMBER));
        voice.findViewById(IdRes.voice_back).performClick();
        shadowOf(link).receiveResult(voice.getIntent(), shadowOf(voice).getResultCode(), shadowOf(voice).getResultIntent());
        LinkEmailJobsTest.dialogSaying(link.getString(StringIds.linkphone_bind_ok_text)).getBuilder().getNegativeButtonView().performClick();
        assertEquals("1" + LinkPhoneJobsTest.NUMBER, SettingsJobsTest.serviceAccount().optString("phoneNumber"));
        TextView row = PasswordJobsTest.openMyAccount().findViewById(IdRes.more_bind_phone_text);
        assertEquals("1" + LinkPhoneJobsTest.NUMBER, row.getText().toString());
    }
}
