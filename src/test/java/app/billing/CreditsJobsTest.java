package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import app.dialog2.CustomDialog;
import app.resources.IdRes;
import app.resources.StringIds;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.activity.MoreMyDevicesActivity;
import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.tp.BillingService;
import me.syvovik.app.im.tp.TpClientForJNI;
import me.telos.app.im.module.ad.RemoveAdsActivity;
import me.telos.app.im.module.credit.PurchaseCreditsActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** What the program pays with credits, from a balance the service keeps (set here as a payment made elsewhere would). */
@RunWith(RobolectricTestRunner.class)
public class CreditsJobsTest {

    @Before
    public void noDialogQueued() {
        CustomDialog.queue.clear();
    }

    static JSONObject serviceAccount() {
        return TpClientForJNI.INSTANCE.getServer$phone_app().optJSONObject("account");
    }

    /** Activated, with so many credits on the service's balance, as the get-credits screen then shows them. */
    static DTApplication withCredits(double credits) {
        DTApplication app = TestApp.activated();
        BillingService.setBalance(credits);
        PurchaseCreditsActivity screen = TestApp.launch(PurchaseCreditsActivity.class, new Intent(app, PurchaseCreditsActivity.class));
        TextView balance = screen.findViewById(IdRes.public_credit_my_balance);
        String expected = String.format(java.util.Locale.US, "%.2f", credits);
        assertTrue(balance.getText().toString(), Wait.until(() -> expected.equals(balance.getText().toString())));
        return app;
    }

    static String shownMessage() {
        TextView message = ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(IdRes.message);
        return message == null ? "" : message.getText().toString();
    }

    @Test
    public void removingAdsIsPaidWithCreditsAndTheBalanceFalls() {
        DTApplication app = withCredits(700);
        RemoveAdsActivity screen = TestApp.launch(RemoveAdsActivity.class, new Intent(app, RemoveAdsActivity.class));
        screen.findViewById(IdRes.activity_remove_ad_btn).performClick();
        String success = screen.getString(StringIds.ad_remove_success);
        assertTrue(shownMessage(), Wait.until(() -> success.equals(shownMessage())));
        assertTrue(serviceAccount().optBoolean("adsRemoved"));
        assertEquals(100.0, BillingService.INSTANCE.credits(serviceAccount()), 0.001);
    }

    @Test
    public void deactivationIsRefusedAboveFifteenCreditsAndAllowedAtThem() {
        DTApplication app = withCredits(20);
        MoreMyDevicesActivity devices = TestApp.launch(MoreMyDevicesActivity.class, new Intent(app, MoreMyDevicesActivity.class));
        assertTrue(Wait.until(() -> devices.deviceListLoaded));
        devices.findViewById(IdRes.more_myaccount_mydevice_deactivate_self_layout).performClick();
        String refused = devices.getString(StringIds.deactive_no_content, 20f);
        assertTrue(shownMessage(), Wait.until(() -> refused.equals(shownMessage())));
        ShadowDialog.getLatestDialog().dismiss();
        devices.finish();

        BillingService.setBalance(15);
        MoreMyDevicesActivity again = TestApp.launch(MoreMyDevicesActivity.class, new Intent(app, MoreMyDevicesActivity.class));
        assertTrue(Wait.until(() -> again.deviceListLoaded));
        again.findViewById(IdRes.more_myaccount_mydevice_deactivate_self_layout).performClick();
        String warning = again.getString(StringIds.more_warning_deactivate);
        assertTrue(shownMessage(), Wait.until(() -> warning.equals(shownMessage())));
    }
}
