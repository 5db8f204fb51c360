// Stand-in for the Play Billing Library's BillingClient: there is no store here, so setup answers BILLING_UNAVAILABLE, product and purchase queries come back empty and no purchase flow starts (unpaid). Only a test's own call to setTestStore gives it products and purchases.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private ProductType() {
        }
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    private static volatile List<ProductDetails> testProducts;
    private static volatile List<Purchase> testPurchases;

    /** For tests only: clients then answer as a store holding these products and purchases. The app never calls this. */
    public static void setTestStore(List<ProductDetails> products, List<Purchase> purchases) {
        testProducts = products == null ? null : new ArrayList<>(products);
        testPurchases = purchases == null ? null : new ArrayList<>(purchases);
    }

    /** For tests only: back to no store. */
    public static void clearTestStore() {
        testProducts = null;
        testPurchases = null;
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private static boolean hasStore() {
        return testProducts != null;
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private static BillingResult unavailable() {
        return result(BillingResponseCode.BILLING_UNAVAILABLE, "Billing service unavailable on device.");
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener listener) {
        ready = hasStore();
        final BillingResult outcome = ready ? result(BillingResponseCode.OK, "") : unavailable();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(outcome);
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        final List<ProductDetails> found = new ArrayList<>();
        List<ProductDetails> products = testProducts;
        if (ready && products != null) {
            for (QueryProductDetailsParams.Product wanted : params.productList) {
                for (ProductDetails details : products) {
                    if (details.getProductId().equals(wanted.productId) && details.getProductType().equals(wanted.productType)) {
                        found.add(details);
                    }
                }
            }
        }
        final BillingResult outcome = ready ? result(BillingResponseCode.OK, "") : unavailable();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onProductDetailsResponse(outcome, found);
            }
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        final List<Purchase> found = new ArrayList<>();
        List<Purchase> purchases = testPurchases;
        List<ProductDetails> products = testProducts;
        if (ready && purchases != null && products != null) {
            for (Purchase purchase : purchases) {
                if (typeOf(purchase, products).equals(params.productType)) {
                    found.add(purchase);
                }
            }
        }
        final BillingResult outcome = ready ? result(BillingResponseCode.OK, "") : unavailable();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(outcome, found);
            }
        });
    }

    private static String typeOf(Purchase purchase, List<ProductDetails> products) {
        for (ProductDetails details : products) {
            if (purchase.getProducts().contains(details.getProductId())) {
                return details.getProductType();
            }
        }
        return "";
    }

    /** Without a test store no flow starts. With one, the test's purchases of that product are handed to the listener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return unavailable();
        }
        final List<Purchase> bought = new ArrayList<>();
        List<Purchase> purchases = testPurchases;
        if (purchases != null) {
            for (BillingFlowParams.ProductDetailsParams wanted : params.productDetailsParamsList) {
                for (Purchase purchase : purchases) {
                    if (purchase.getProducts().contains(wanted.productDetails.getProductId())) {
                        bought.add(purchase);
                    }
                }
            }
        }
        final BillingResult outcome = bought.isEmpty()
                ? result(BillingResponseCode.USER_CANCELED, "No purchase made.")
                : result(BillingResponseCode.OK, "");
        if (purchasesUpdatedListener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    purchasesUpdatedListener.onPurchasesUpdated(outcome, bought.isEmpty() ? null : Collections.unmodifiableList(bought));
                }
            });
        }
        return result(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        final BillingResult outcome = ready ? result(BillingResponseCode.OK, "") : unavailable();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(outcome);
            }
        });
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        final BillingResult outcome = ready ? result(BillingResponseCode.OK, "") : unavailable();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(outcome, params.purchaseToken);
            }
        });
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
