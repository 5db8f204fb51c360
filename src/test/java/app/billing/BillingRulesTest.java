package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;
import app.core.AppInfo;
import app.dialog2.CustomDialog;
import app.resources.IdRes;
import app.resources.StringIds;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import app.billing3.InteTopupManager;
import java.util.ArrayList;
import java.util.List;
import me.elrania.app.im.datatype.DTInteTopupGetChargeHistoryResponse;
import me.elrania.app.im.datatype.InteTopupChargeModel;
import me.elrania.app.im.datatype.InteTopupProduct;
import me.elrania.app.im.intetopup.InteTopupCustomer;
import me.telos.app.im.module.credit.PurchaseCreditsActivity;
import me.elrania.app.im.TestApp;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The rules buying credits rests on. */
@RunWith(RobolectricTestRunner.class)
public class BillingRulesTest {

    /** CustomDialog shows one dialog at a time from a process-wide queue; one left by an earlier test would hold back this test's. */
    @Before
    public void noDialogQueued() {
        CustomDialog.queue.clear();
    }

    @Test
    public void withoutAStoreAProductOffersNoWayToPayAndOpensNoOrder() {
        PurchaseCreditsActivity screen = BillingJobsTest.openGetCredits();
        ListView list = BillingJobsTest.products(screen);
        BillingJobsTest.tapRow(list, 0);
        TestApp.idle(1);
        assertFalse(ShadowDialog.getLatestDialog() instanceof CustomDialog);
        assertTrue(BillingOrderUtil.getAllOrders().isEmpty());
    }

    @Test
    public void aStorePurchaseTheServiceCannotVerifyDeliversNoCredits() throws Exception {
        List<ProductDetails> products = new ArrayList<>();
        products.add(new ProductDetails("{\"productId\":\"gp_credits_100\",\"type\":\"inapp\","
                + "\"oneTimePurchaseOfferDetails\":{\"formattedPrice\":\"$0.99\",\"priceAmountMicros\":990000,\"priceCurrencyCode\":\"USD\"}}"));
        List<Purchase> bought = new ArrayList<>();
        bought.add(new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"gp_credits_100\",\"purchaseToken\":\"t1\",\"acknowledged\":false}", "sig"));
        BillingClient.setTestStore(products, bought);
        try {
            PurchaseCreditsActivity screen = BillingJobsTest.openGetCredits();
            ListView list = BillingJobsTest.products(screen);
            BillingJobsTest.tapRow(list, 0);
            BillingJobsTest.tapRow(BillingJobsTest.findList(ShadowDialog.getLatestDialog().getWindow().getDecorView()), 0);
            String invalid = screen.getString(StringIds.more_get_credits_error_invalid);
            assertTrue("no refusal shown", Wait.until(() -> {
                TextView message = ShadowDialog.getLatestDialog().findViewById(IdRes.message);
                return message != null && invalid.contentEquals(message.getText());
            }));
            assertTrue(BillingOrderUtil.getAllOrders().isEmpty());
            assertEquals(0f, AppInfo.getInstance().computeVolume(), 0);
        } finally {
            BillingClient.clearTestStore();
        }
    }

    /** The top-up history lists the newest payment first, also when two payments lie a month apart. */
    @Test
    public void topUpHistoryListsTheNewestPaymentFirst() {
        TestApp.activated();
        long now = System.currentTimeMillis();
        DTInteTopupGetChargeHistoryResponse response = new DTInteTopupGetChargeHistoryResponse();
        response.chargeHistoryList = new ArrayList<>();
        for (long payTime : new long[] {now - 30L * 24 * 60 * 60 * 1000, now}) {
            InteTopupChargeModel charge = new InteTopupChargeModel();
            charge.customer = new InteTopupCustomer();
            charge.product = new InteTopupProduct();
            charge.payTime = payTime;
            response.chargeHistoryList.add(charge);
        }
        InteTopupManager.getInstance().handleChargeHistoryResponse(response);
        assertEquals(now, InteTopupManager.getInstance().getChargeHistory().get(0).payTime);
    }
}
