package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import app.account.DialogsClosed;
import app.dialog2.CustomDialog;
import app.layouts.Tap;
import app.resources.IdRes;
import app.resources.StringIds;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.activity.BlockedCallsActivity;
import me.elrania.app.im.activity.GaldeRiaChoosePremiumActivity;
import me.elrania.app.im.activity.SharePhoneNumberActivity;
import me.elrania.app.im.datatype.GaldeRiaInfoCanApply;
import me.elrania.app.im.manager.DTApplication;
import me.telos.app.im.module.plan.ChoosePlanActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The private numbers' screens: the premium number search, the blocked calls list and the number's share screen. */
@RunWith(RobolectricTestRunner.class)
public class NumberScreensJobsTest extends DialogsClosed {

    /**
     * The premium chooser, opened as a premium coupon's plan opens it: an area code lists its
     * exchanges with free numbers, the exchange its numbers, and the number picked goes on to the plans.
     */
    @Test
    public void aPremiumNumberIsFoundByAreaCodeAndExchangeAndGoesOnToItsPlans() {
        DTApplication app = TestApp.activated();
        GaldeRiaChoosePremiumActivity premium = TestApp.launch(GaldeRiaChoosePremiumActivity.class,
                new Intent(app, GaldeRiaChoosePremiumActivity.class).putExtra("field_select_mode", 2));
        assertEquals(app.getString(StringIds.private_phone_choose_edit_premium_hint), String.valueOf(premium.searchEdit.getHint()));
        Tap.view(premium.searchEdit);
        premium.searchEdit.setText("415");
        TestApp.idle(1);
        Tap.view(premium.searchButton);
        assertTrue("no exchanges", Wait.until(() -> premium.listMode == 1 && premium.listView.getAdapter() != null));
        TestApp.idle(1);
        Tap.view(premium.listView.getChildAt(1)); // the exchange under the tip
        assertTrue("no numbers", Wait.until(() -> premium.listMode == 0 && premium.applyAdapter != null));
        assertEquals("415555", premium.searchEdit.getText().toString());
        TestApp.idle(1);
        Tap.view(premium.listView.getChildAt(1));
        Tap.view(premium.continueButton);
        Intent next = shadowOf(premium).getNextStartedActivity();
        assertNotNull("nothing opened", next);
        assertEquals(ChoosePlanActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("14155550100", ((GaldeRiaInfoCanApply) next.getSerializableExtra("phone")).phoneNumber);
        assertTrue(next.getBooleanExtra("is_premium", false));
    }

    /**
     * The premium chooser opened with a search code, as the buy page's back opens it: shown again
     * after another screen, it keeps the exchange picked instead of searching the code again.
     */
    @Test
    public void thePremiumChooserKeepsThePickedExchangeWhenShownAgain() {
        DTApplication app = TestApp.activated();
        ActivityController<GaldeRiaChoosePremiumActivity> screen = Robolectric.buildActivity(GaldeRiaChoosePremiumActivity.class,
                new Intent(app, GaldeRiaChoosePremiumActivity.class).putExtra("field_select_mode", 2).putExtra("SearchCode", "415")).setup();
        GaldeRiaChoosePremiumActivity premium = screen.get();
        assertTrue("no exchanges", Wait.until(() -> premium.listMode == 1 && premium.listView.getAdapter() != null));
        TestApp.idle(1);
        Tap.view(premium.listView.getChildAt(1));
        assertTrue("no numbers", Wait.until(() -> premium.listMode == 0 && premium.applyAdapter != null));
        screen.pause().stop().restart().start().resume();
        TestApp.idle(1);
        assertEquals("415555", premium.searchEdit.getText().toString());
        assertEquals(0, premium.listMode);
    }

    /** Clear on the blocked calls list, confirmed, empties it and closes the list with its wait. */
    @Test
    public void clearingTheBlockedCallsClosesTheirList() {
        DTApplication app = TestApp.activated();
        BlockedCallsActivity blocked = TestApp.launch(BlockedCallsActivity.class, new Intent(app, BlockedCallsActivity.class));
        assertTrue(Wait.until(() -> blocked.adapter != null));
        Tap.view(blocked.findViewById(IdRes.blocked_calls_clear));
        Tap.view(((CustomDialog) ShadowDialog.getLatestDialog()).getBuilder().getNegativeButtonView()); // "yes" is its first button
        assertTrue("still open", Wait.until(blocked::isFinishing));
    }

    /** The share screen's Facebook row starts the Facebook invite, which says it can't go out with no Facebook app here. */
    @Test
    public void theShareScreensFacebookRowStartsTheFacebookInvite() {
        DTApplication app = TestApp.activated();
        SharePhoneNumberActivity share = TestApp.launch(SharePhoneNumberActivity.class, new Intent(app, SharePhoneNumberActivity.class));
        Tap.view(share.findViewById(IdRes.invite_facebook));
        TextView message = ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(IdRes.message);
        assertEquals(share.getString(StringIds.invite_facebook_failed_message), message == null ? null : message.getText().toString());
    }
}
