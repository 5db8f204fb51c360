package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.core.AppInfo;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.manager.ActivationManager;
import me.elrania.app.im.manager.ActivationManager.ActivationState;
import me.syvovik.app.im.tp.AccountService;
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

    @Test
    public void aPhoneIsLinkedWithTheCodeSentToIt() {
        TestApp.activated();
        ActivationManager.getInstance().setActivationType(ActivationManager.ActivationType.FISRT_PHONENUMBER_LATER);
        ActivationManager.getInstance().registerPhoneNumberLater(1, 0, null, "6175550142");
        assertTrue(LinkEmailJobsTest.reaches(ActivationState.REGISTER_SUCCESS));
        ActivationManager.getInstance().activatePhoneNumberLater(AccountService.deliveredCode("6175550142"));
        assertTrue(LinkEmailJobsTest.reaches(ActivationState.ACTIVATE_SUCCESS));
        assertEquals("6175550142", AppInfo.getInstance().getVoipNumber());
        assertEquals("6175550142", SettingsJobsTest.serviceAccount().optString("phoneNumber"));
    }
}
