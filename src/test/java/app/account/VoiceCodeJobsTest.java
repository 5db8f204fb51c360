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
import app.layouts.Tap;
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

    /**
     * On the code panel (shown with this number), waits out the first code, has it sent again, waits
     * that out too and asks for the call on the voice screen; returns once the service has called.
     */
    static VoiceActivationActivity askCall(LinkSecondPhoneActivity link, String shown, String number) {
        TestApp.idle(31);
        assertTrue(link.resendButton.isShown());
        Tap.scrolledTo(link.resendButton);
        Tap.view(LinkEmailJobsTest.dialogSaying(link.getString(StringIds.resend_access_code_prompt_content, shown)).getBuilder().getPositiveButtonView());
        assertTrue(Wait.until(link.bindCodeTimeLayout::isShown));
        TestApp.idle(31);
        assertTrue(link.voiceButton.isShown());
        VoiceActivationActivity voice = (VoiceActivationActivity) SettingsJobsTest.touchOpens(link, IdRes.bind_code_voice_btn);
        Tap.scrolledTo(voice.findViewById(IdRes.call_request_layout));
        assertTrue(Wait.until(() -> !AccountService.deliveredCall(number).isEmpty()));
        return voice;
    }

    /** The service's call rings; the user goes back from the voice screen and closes the linked message. */
    static void answer(LinkSecondPhoneActivity link, VoiceActivationActivity voice, String number, int linked) {
        ring(AccountService.deliveredCall(number));
        Tap.scrolledTo(voice.findViewById(IdRes.voice_back));
        shadowOf(link).receiveResult(voice.getIntent(), shadowOf(voice).getResultCode(), shadowOf(voice).getResultIntent());
        Tap.view(LinkEmailJobsTest.dialogSaying(link.getString(linked)).getBuilder().getNegativeButtonView());
    }

    /**
     * The first number is linked by the service's call; then a second number by a later call, with
     * another code, which the app takes all the same though it has kept the first call's.
     */
    @Test
    public void numbersAreLinkedByTheServicesVoiceCallsAfterTwoSmsCodesDidNotCome() {
        LinkSecondPhoneActivity link = LinkPhoneJobsTest.askCode();
        String number = "1" + LinkPhoneJobsTest.NUMBER;
        VoiceActivationActivity voice = askCall(link, LinkPhoneJobsTest.SHOWN, number);
        ring("+16175550199");
        assertEquals("", SettingsJobsTest.serviceAccount().optString("phoneNumber"));
        answer(link, voice, number, StringIds.linkphone_bind_ok_text);
        assertEquals(number, SettingsJobsTest.serviceAccount().optString("phoneNumber"));
        TextView row = PasswordJobsTest.openMyAccount().findViewById(IdRes.more_bind_phone_text);
        assertEquals(number, row.getText().toString());

        LinkSecondPhoneActivity second = (LinkSecondPhoneActivity) SettingsJobsTest.touchOpens(
                SettingsJobsTest.touchOpens(PasswordJobsTest.openMyAccount(), IdRes.more_bind_phone), IdRes.bind_first_add_layout);
        LinkPhoneJobsTest.askCode(second, "6175550143", "+1 (617) 555-0143");
        answer(second, askCall(second, "+1 (617) 555-0143", "16175550143"), "16175550143", StringIds.linkphone_second_bind_ok_text);
        assertEquals("16175550143", SettingsJobsTest.serviceAccount().optString("secondPhoneNumber"));
    }
}
