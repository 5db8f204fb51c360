package app.billing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import app.dialog2.CustomDialog;
import me.telos.app.im.module.credit.PurchaseCreditsActivity;
import me.elrania.app.im.TestApp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The rules buying credits rests on. */
@RunWith(RobolectricTestRunner.class)
public class BillingRulesTest {

    @Test
    public void withoutAStoreAProductOffersNoWayToPayAndOpensNoOrder() {
        PurchaseCreditsActivity screen = BillingJobsTest.openGetCredits();
        ListView list = BillingJobsTest.products(screen);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        TestApp.idle(2);
        assertFalse(ShadowDialog.getLatestDialog() instanceof CustomDialog);
        assertTrue(BillingOrderUtil.getAllOrders().isEmpty());
    }
}
