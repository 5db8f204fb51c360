package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.billing.Wait;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.manager.ActivationManager;
import me.elrania.app.im.manager.ActivationManager.ActivationState;
import me.syvovik.app.im.tp.AccountService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Linking an email address to the account, with the code mailed to it. The link screen's code
 * panel has no keypad in this tree's layout, so the steps are the screen's own calls on
 * ActivationManager: register the email (the code goes out), then activate it with the typed code.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkEmailJobsTest extends DialogsClosed {

    static boolean reaches(ActivationState state) {
        return Wait.until(() -> ActivationManager.getInstance().activationState == state);
    }

    /** Asks for the email's code and types the one delivered to its mailbox; returns the state it ends in. */
    static boolean linkEmail(String email, int typedOffset) {
        ActivationManager.getInstance().registerEmailLater2(email);
        assertTrue(reaches(ActivationState.REGISTER_SUCCESS));
        int code = AccountService.deliveredCode(email);
        assertTrue(String.valueOf(code), code >= 1000);
        ActivationManager.getInstance().activateEmailLater2(typedOffset == 0 ? code : 1000 + (code - 1000 + typedOffset) % 9000);
        return reaches(typedOffset == 0 ? ActivationState.ACTIVATE_SUCCESS : ActivationState.ACTIVATE_FAIL);
    }

    @Test
    public void anEmailIsLinkedWithTheCodeMailedToItAfterAWrongOneIsRefused() {
        TestApp.activated();
        assertTrue(linkEmail("mira.k@example.net", 1));
        assertEquals("", SettingsJobsTest.serviceAccount().optString("email"));
        assertTrue(linkEmail("mira.k@example.net", 0));
        assertEquals("mira.k@example.net", SettingsJobsTest.serviceAccount().optString("email"));
    }
}
