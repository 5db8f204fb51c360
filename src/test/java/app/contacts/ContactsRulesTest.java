package app.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Dialog;
import android.widget.TextView;
import app.call.PstnCallManager;
import app.resources.IdRes;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.activity.MainElrania;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The rules and error paths the contacts and numbers jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ContactsRulesTest {

    @Test
    public void keypadWithoutACountryAsksForOneAndDialsNothing() {
        MainElrania main = ContactsJobsTest.keypad();
        Object before = PstnCallManager.getInstance().getInternetCall();
        ContactsJobsTest.type(main, "2025550123");
        main.findViewById(IdRes.ll_call).performClick();
        TestApp.idle(1);
        assertSame(before, PstnCallManager.getInstance().getInternetCall());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(app.resources.AppResources.StringIds.keypad_no_country_code_dialog_content),
                ((TextView) dialog.findViewById(IdRes.message)).getText().toString());
    }
}
