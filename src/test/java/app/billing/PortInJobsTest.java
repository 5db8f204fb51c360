package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import app.core.AppInfo;
import app.dialog2.CustomDialog;
import app.galderia.GaldeRiaDataManager;
import app.layouts.Tap;
import app.resources.IdRes;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.activity.GaldeRiaMgrActivity;
import me.elrania.app.im.activity.SelectGVStateActivity;
import me.elrania.app.im.activity.TransferGVNumberActivity;
import me.elrania.app.im.activity.TransferGVNumberStateActivity;
import me.elrania.app.im.manager.DTApplication;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Moving a number in from another carrier: asked on the port-in form, kept pending by the service, cancelled from its state page. */
@RunWith(RobolectricTestRunner.class)
public class PortInJobsTest {

    static final String NUMBER = "12125550142";

    @After
    public void noPortLeft() {
        JSONObject account = CreditsJobsTest.serviceAccount();
        if (account != null) {
            account.remove("portIns");
        }
    }

    /** From the program's start, the port-in form asks to move the number (1 and ten digits) in; returns once asked. */
    public static DTApplication asked(String number) {
        DTApplication app = TestApp.activated();
        // The form puts the activated country's code before the number; a device activated without a phone keeps the default 86.
        AppInfo.getInstance().setPinnedFlag((short) 1);
        // The contacts tab's port-in entry opens the form so (it shows only while the feature is on).
        TransferGVNumberActivity form = TestApp.launch(TransferGVNumberActivity.class, new Intent(app, TransferGVNumberActivity.class));
        form.phoneNumberEdit.setText(number.substring(1));
        form.gmailEdit.setText("ana.lee@gmail.com");
        TestApp.idle(1);
        Tap.view(form.bindNextButton);
        assertTrue("not checked", Wait.until(() -> form.firstNameEdit != null));
        form.firstNameEdit.setText("Ana");
        form.lastNameEdit.setText("Lee");
        form.houseNumberEdit.setText("5");
        form.streetNameEdit.setText("Main St");
        form.cityEdit.setText("Phoenix");
        form.zipCodeEdit.setText("85004");
        TestApp.idle(1);
        Tap.view(form.stateEdit); // the state box opens the state list at the first touch
        Intent list = shadowOf(form).getNextStartedActivity();
        assertNotNull("the state box opened no state list", list);
        assertEquals(SelectGVStateActivity.class.getName(), list.getComponent().getClassName());
        SelectGVStateActivity states = TestApp.launch(SelectGVStateActivity.class, list);
        Tap.word(states.findViewById(IdRes.gv_info_states_list), "Arizona");
        shadowOf(form).receiveResult(list, shadowOf(states).getResultCode(), shadowOf(states).getResultIntent());
        assertEquals("AZ", form.stateEdit.getText().toString());
        Tap.view(form.continueButtonLayout);
        Tap.view(form.haveUnlockButton);
        Tap.view(form.confirmButton);
        assertTrue("not asked", Wait.until(form::isFinishing));
        return app;
    }

    @Test
    public void aPortInIsAskedListedPendingAndCancelled() {
        DTApplication app = asked(NUMBER);
        JSONObject port = CreditsJobsTest.serviceAccount().optJSONObject("portIns").optJSONObject(NUMBER);
        assertEquals(1, port.optInt("status")); // pending
        assertEquals("85004", port.optString("zipCode"));

        GaldeRiaMgrActivity numbers = TestApp.launch(GaldeRiaMgrActivity.class, new Intent(app, GaldeRiaMgrActivity.class));
        assertTrue("not listed", Wait.until(() -> numbers.adapter != null && numbers.adapter.getCount() == 1));
        PortResultJobsTest.tapRow(numbers, 0);
        Intent next = shadowOf(numbers).getNextStartedActivity();
        assertEquals(TransferGVNumberStateActivity.class.getName(), next.getComponent().getClassName());
        TransferGVNumberStateActivity state = TestApp.launch(TransferGVNumberStateActivity.class, next);
        TextView shown = state.findViewById(IdRes.porting_gv_pending_number);
        assertTrue(shown.getText().toString(), shown.getText().toString().replaceAll("\\D", "").endsWith(NUMBER.substring(1)));

        Tap.view(state.findViewById(IdRes.porting_gv_pending_cancel_request));
        Tap.view(((CustomDialog) ShadowDialog.getLatestDialog()).getBuilder().getNegativeButtonView()); // "yes" is its first button
        assertTrue("not cancelled", Wait.until(() -> port.optInt("status") == 3 && state.isFinishing()));
        assertEquals(null, GaldeRiaDataManager.getInstance().findItemByPhoneNumber(NUMBER));
    }
}
