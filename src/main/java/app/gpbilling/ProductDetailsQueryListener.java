package app.gpbilling;

import com.android.billingclient.api.ProductDetails;

import java.util.List;

/**
 * Result of GPBillingClient.queryProductDetails. On success the response code comes as text and
 * the list is never null.
 */
public interface ProductDetailsQueryListener {
    void onQuerySuccess(String responseCode, List<ProductDetails> productDetailsList);

    void onQueryFail(int errorCode, String debugMessage);
}
