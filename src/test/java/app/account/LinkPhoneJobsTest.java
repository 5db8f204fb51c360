package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import app.core.AppInfo;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.manager.ActivationManager;
import me.elrania.app.im.manager.ActivationManager.ActivationState;
import me.syvovik.app.im.tp.AccountService;
import me.syvovik.app.im.tp.TpClientForJNI;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Linking a phone number to the account, with the code sent to it. The link screen's code panel
 * has no keypad in this tree's layout, so the steps are the screen's own calls on
 * ActivationManager for an account without a phone number: register it, then activate it.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkPhoneJobsTest extends DialogsClosed {

    static int askCode(String number) {
        TestApp.activated();
        ActivationManager.getInstance().setActivationType(ActivationManager.ActivationType.FISRT_PHONENUMBER_LATER);
        ActivationManager.getInstance().registerPhoneNumberLater(1, 0, null, number);
        assertTrue(LinkEmailJobsTest.reaches(ActivationState.REGISTER_SUCCESS));
        return AccountService.deliveredCode(number);
    }

    @Test
    public void aPhoneIsLinkedWithTheCodeSentToIt() {
        ActivationManager.getInstance().activatePhoneNumberLater(askCode("6175550142"));
        assertTrue(LinkEmailJobsTest.reaches(ActivationState.ACTIVATE_SUCCESS));
        assertEquals("6175550142", AppInfo.getInstance().getVoipNumber());
        assertEquals("6175550142", SettingsJobsTest.serviceAccount().optString("phoneNumber"));
    }

    /** The code is typed after it has lapsed (sent half an hour and more ago): refused, nothing linked. */
    @Test
    public void aCodeSentLongAgoIsRefused() throws Exception {
        int code = askCode("6175550177");
        JSONObject sent = TpClientForJNI.INSTANCE.getServer$phone_app().getJSONObject("accessCodes").getJSONObject("6175550177");
        sent.put("sentAt", sent.getLong("sentAt") - 31 * 60 * 1000L);
        ActivationManager.getInstance().activatePhoneNumberLater(code);
        assertTrue(LinkEmailJobsTest.reaches(ActivationState.ACTIVATE_FAIL));
        assertNotEquals("6175550177", SettingsJobsTest.serviceAccount().optString("phoneNumber"));
    }
}
