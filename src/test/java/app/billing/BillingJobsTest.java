package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import app.billing2.BillingInfo;
import app.core.AppInfo;
import app.dialog2.CustomDialog;
import app.layouts.Tap;
import app.resources.IdRes;
import app.resources.StringIds;
import app.util.CallRatesUtil;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import java.util.ArrayList;
import java.util.List;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.datatype.GaldeRiaInfoCanApply;
import me.elrania.app.im.manager.DTApplication;
import me.telos.app.im.module.ad.RemoveAdsActivity;
import me.telos.app.im.module.credit.PurchaseCreditsActivity;
import me.telos.app.im.module.international.InternationalCallingPlanActivity;
import me.telos.app.im.module.plan.ChoosePlanActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The jobs of the get-credits screen: the balance, the service's credit products and buying one (unpaid). */
@RunWith(RobolectricTestRunner.class)
public class BillingJobsTest {

    static PurchaseCreditsActivity openGetCredits() {
        DTApplication app = TestApp.activated();
        return TestApp.launch(PurchaseCreditsActivity.class, new Intent(app, PurchaseCreditsActivity.class));
    }

    /** The product list once the screen shows it (after the store answered or its wait ran out). */
    static ListView products(PurchaseCreditsActivity screen) {
        ListView list = screen.findViewById(IdRes.product_list);
        assertTrue("no product list", Wait.until(() -> {
            TestApp.idle(1);
            return list.getAdapter() != null;
        }));
        return list;
    }

    @After
    public void noStore() {
        BillingClient.clearTestStore();
        new CreditsJobsTest().noCreditsLeft();
    }

    /** CustomDialog shows one dialog at a time from a process-wide queue; one left by an earlier test would hold back this test's. */
    @Before
    public void noDialogQueued() {
        CustomDialog.queue.clear();
        // The store connection is remembered process-wide too; an earlier test's store must not count here.
        GooglePlayBillingManager.setServiceConnected(false);
        GooglePlayBillingManager.setBillingSupported(false);
    }


    @Test
    public void theServiceBalanceIsShown() {
        DTApplication app = TestApp.activated();
        AppInfo.getInstance().setVolume(42f);
        PurchaseCreditsActivity screen = TestApp.launch(PurchaseCreditsActivity.class, new Intent(app, PurchaseCreditsActivity.class));
        TextView balance = screen.findViewById(IdRes.public_credit_my_balance);
        String expected = CallRatesUtil.formatUnits(0f);
        assertTrue(balance.getText().toString(), Wait.until(() -> expected.equals(balance.getText().toString())));
    }

    @Test
    public void theServiceCreditProductsAreListed() {
        ListView list = products(openGetCredits());
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void buyingCreditsThroughTheStoreOpensAnOrderThatStaysUnpaid() throws Exception {
        List<ProductDetails> store = new ArrayList<>();
        store.add(new ProductDetails("{\"productId\":\"gp_credits_100\",\"type\":\"inapp\",\"title\":\"100 credits\","
                + "\"oneTimePurchaseOfferDetails\":{\"formattedPrice\":\"$0.99\",\"priceAmountMicros\":990000,\"priceCurrencyCode\":\"USD\"}}"));
        BillingClient.setTestStore(store, new ArrayList<>());
        PurchaseCreditsActivity screen = openGetCredits();
        ListView list = products(screen);
        tapRow(list, 0);
        android.app.Dialog chooser = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull("no payment chooser", chooser);
        tapRow(findList(chooser.getWindow().getDecorView()), 0);
        assertTrue("no order opened", Wait.until(() -> !BillingOrderUtil.getAllOrders().isEmpty()));
        TestApp.idle(2);
        BillingInfo order = BillingOrderUtil.getAllOrders().get(0);
        assertEquals("gp_credits_100", order.getProductId());
        assertFalse(order.getPaymentId().isEmpty());
        assertEquals("init", order.getPurchaseState());
        assertEquals(0f, AppInfo.getInstance().computeVolume(), 0);
    }

    @Test
    public void removingAdsWithTooFewCreditsIsRefusedAndLeadsToTheCreditsPage() {
        DTApplication app = CreditsJobsTest.withCredits(500);
        RemoveAdsActivity screen = TestApp.launch(RemoveAdsActivity.class, new Intent(app, RemoveAdsActivity.class));
        Tap.scrolledTo(screen.findViewById(IdRes.activity_remove_ad_btn));
        android.app.Dialog lowBalance = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        TextView message = lowBalance.findViewById(IdRes.message);
        assertEquals(screen.getString(StringIds.ad_remove_low_balance, 500), message.getText().toString());
        Tap.view(lowBalance.findViewById(IdRes.button1));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(PurchaseCreditsActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theServiceInternationalCallingPlansAreShownByCountry() {
        DTApplication app = TestApp.activated();
        InternationalCallingPlanActivity screen = TestApp.launch(InternationalCallingPlanActivity.class,
                new Intent(app, InternationalCallingPlanActivity.class));
        assertTrue("no plans shown", Wait.until(() -> screen.purchaseLayout.getChildCount() > 0));
        assertEquals(3, screen.purchaseLayout.getChildCount());
    }

    @Test
    public void aPrivateNumbersPlansAreListedAndWithoutAStoreNoneCanBeBought() {
        DTApplication app = TestApp.activated();
        GaldeRiaInfoCanApply number = new GaldeRiaInfoCanApply();
        number.countryCode = 1;
        number.areaCode = 212;
        number.phoneNumber = "12125550001";
        number.isoCountryCode = "US";
        ChoosePlanActivity screen = TestApp.launch(ChoosePlanActivity.class,
                new Intent(app, ChoosePlanActivity.class).putExtra("phone", number));
        assertTrue("no plans listed", Wait.until(() -> screen.planAdapter != null));
        assertEquals(2, screen.planAdapter.getCount());
        ListView plans = screen.findViewById(IdRes.activity_choose_plan_list);
        TestApp.idle(1);
        Tap.view(plans.getChildAt(0));
        ListView ways = findList(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertEquals(1, ways.getAdapter().getCount()); // Google Play, once
        tapRow(ways, 0);
        TextView message = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(IdRes.message);
        assertEquals(screen.getString(StringIds.plan_google_play_not_support), message.getText().toString());
    }

    /** Touches the list's row at the position, once the list shows it. */
    static void tapRow(ListView list, int position) {
        TestApp.idle(1);
        Tap.view(list.getChildAt(position - list.getFirstVisiblePosition()));
    }

    static ListView findList(android.view.View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
