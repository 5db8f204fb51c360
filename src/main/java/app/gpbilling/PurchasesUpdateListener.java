package app.gpbilling;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Result of the purchase flow started by GPBillingClient.launchBillingFlow.
 */
public interface PurchasesUpdateListener {
    void onPurchaseSuccess(String responseCode, List<Purchase> purchases);

    void onPurchaseFail(String errorMsg, int errorCode);
}
