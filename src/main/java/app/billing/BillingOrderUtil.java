/*
 * Thin static layer over BillingDatabase and BillingManager for stored orders. saveInitOrder adds
 * a BillingInfo stamped with the current time and purchase state "init". updatePurchase records a
 * purchase under the subscription or in-app variant chosen by ifSubs, savePurchase marks the order
 * consumed, and deleteOrder removes it. Both list readers also switch on ifSubs: getPendingOrders
 * returns consumed records and getUnverifiedOrders returns purchased ones.
 */
package app.billing;

import android.text.TextUtils;

import com.android.billingclient.api.Purchase;

import app.billing2.BillingDatabase;
import app.billing2.BillingInfo;
import app.billing2.BillingManager;

import java.util.ArrayList;
import java.util.List;

public class BillingOrderUtil {

    public static ArrayList<BillingInfo> getAllOrders() {
        return BillingDatabase.getInstance().getInit();
    }

    public static List<BillingInfo> getPendingOrders(boolean ifSubs) {
        return ifSubs ? BillingDatabase.getInstance().getConsumedRecords()
                : BillingDatabase.getInstance().getConsumed();
    }

    public static List<BillingInfo> getUnverifiedOrders(boolean ifSubs) {
        return ifSubs ? BillingDatabase.getInstance().getSubsPurchased()
                : BillingDatabase.getInstance().getPurchased();
    }

    public static void deleteOrder(String tzOrderId) {
        // A null or empty id is ignored rather than passed on to BillingManager.
        if (!TextUtils.isEmpty(tzOrderId)) {
            BillingManager.getInstance().deleteBillingInfo(tzOrderId);
        }
    }

    public static void saveInitOrder(String tzOrderId, String clientPayload, String presentation) {
        BillingInfo billingInfo =
                new BillingInfo(tzOrderId, clientPayload, 2, presentation, 1);
        billingInfo.setOrderCreateTime(System.currentTimeMillis());
        billingInfo.setPurchaseState("init");
        BillingManager.getInstance().addBillingInfo(billingInfo);
    }

    public static void savePurchase(String tzOrderId, Purchase purchase) {
        BillingDatabase.getInstance().markConsumed(tzOrderId, purchase);
    }

    public static void updatePurchase(String tzOrderId, Purchase purchase,
                                      boolean ifSubs) {
        if (ifSubs) {
            BillingDatabase.getInstance().markSubsPurchased(tzOrderId, purchase);
        } else {
            BillingDatabase.getInstance().markPurchased(tzOrderId, purchase);
        }
    }
}
