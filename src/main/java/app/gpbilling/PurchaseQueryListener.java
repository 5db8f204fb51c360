package app.gpbilling;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Result of GPBillingClient.queryPurchases. On success the list is never null.
 */
public interface PurchaseQueryListener {
    void onQuerySuccess(String responseCode, List<Purchase> purchases);

    void onQueryFail(int responseCode, String debugMessage);
}
