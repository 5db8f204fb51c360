package app.gpbilling;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.List;

import me.syvovik.app.im.log.TZLog;

/**
 * Wraps the Play BillingClient behind the app's own listeners, which get the response code and
 * the debug message instead of a BillingResult. Build starts the connection; the connection
 * listener hears the outcome. The purchase flow's result goes to the listener passed to the last
 * launchBillingFlow.
 */
public class GPBillingClient {
    private static final String TAG = "GPBillingClient";

    private final BillingClient billingClient;
    private final BillingConnectionListener connectionListener;
    private PurchasesUpdateListener purchasesUpdateListener;

    private GPBillingClient(Builder builder) {
        this.connectionListener = builder.connectionListener;
        this.billingClient = BillingClient.newBuilder(builder.context)
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                        handlePurchasesUpdated(billingResult, purchases);
                    }
                })
                .enablePendingPurchases()
                .build();
    }

    final void startConnection() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                TZLog.i(TAG, "onBillingSetupFinished code = " + billingResult.getResponseCode() + ", " + billingResult.getDebugMessage());
                if (connectionListener != null) {
                    connectionListener.onSetupFinished(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK,
                            billingResult.getResponseCode(), billingResult.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                TZLog.i(TAG, "onBillingServiceDisconnected");
                if (connectionListener != null) {
                    connectionListener.onServiceDisconnected();
                }
            }
        });
    }

    public boolean isBillingSupported() {
        return billingClient.isReady();
    }

    public void endConnection() {
        billingClient.endConnection();
        purchasesUpdateListener = null;
    }

    public void queryProductDetails(String productType, List<String> productIds, final ProductDetailsQueryListener listener) {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String productId : productIds) {
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(productType).build());
        }
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(products).build();
        billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                if (listener == null) {
                    return;
                }
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    listener.onQuerySuccess(String.valueOf(billingResult.getResponseCode()),
                            productDetailsList == null ? new ArrayList<ProductDetails>() : productDetailsList);
                } else {
                    listener.onQueryFail(billingResult.getResponseCode(), billingResult.getDebugMessage());
                }
            }
        });
    }

    public void queryPurchases(String productType, final PurchaseQueryListener listener) {
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(productType).build();
        billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                if (listener == null) {
                    return;
                }
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    listener.onQuerySuccess(String.valueOf(billingResult.getResponseCode()),
                            purchases == null ? new ArrayList<Purchase>() : purchases);
                } else {
                    listener.onQueryFail(billingResult.getResponseCode(), billingResult.getDebugMessage());
                }
            }
        });
    }

    /**
     * Subscriptions are bought with their first offer. europeanUser, oldProductId and
     * replacementMode are only logged: the billing library in use takes no personalised-price flag
     * or subscription replacement here.
     */
    public void launchBillingFlow(Activity activity, boolean europeanUser, String productType, ProductDetails productDetails,
                                  String oldProductId, int replacementMode, PurchasesUpdateListener listener) {
        TZLog.i(TAG, "launchBillingFlow product = " + productDetails.getProductId() + ", type = " + productType
                + ", european = " + europeanUser + ", old = " + oldProductId + ", mode = " + replacementMode);
        this.purchasesUpdateListener = listener;
        BillingFlowParams.ProductDetailsParams.Builder detailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails);
        if (BillingClient.ProductType.SUBS.equals(productType)) {
            List<ProductDetails.SubscriptionOfferDetails> offers = productDetails.getSubscriptionOfferDetails();
            if (offers != null && !offers.isEmpty()) {
                detailsParams.setOfferToken(offers.get(0).getOfferToken());
            }
        }
        List<BillingFlowParams.ProductDetailsParams> list = new ArrayList<>();
        list.add(detailsParams.build());
        BillingFlowParams params = BillingFlowParams.newBuilder().setProductDetailsParamsList(list).build();
        BillingResult result = billingClient.launchBillingFlow(activity, params);
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK && listener != null) {
            listener.onPurchaseFail(result.getDebugMessage(), result.getResponseCode());
        }
    }

    final void handlePurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        PurchasesUpdateListener listener = purchasesUpdateListener;
        if (listener == null) {
            TZLog.i(TAG, "onPurchasesUpdated without listener, code = " + billingResult.getResponseCode());
            return;
        }
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            listener.onPurchaseSuccess(String.valueOf(billingResult.getResponseCode()), purchases);
        } else {
            listener.onPurchaseFail(billingResult.getDebugMessage(), billingResult.getResponseCode());
        }
    }

    public void acknowledgePurchase(final Purchase purchase, final PurchaseConsumeListener listener) {
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                if (listener == null) {
                    return;
                }
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    listener.onConsumeSuccess(purchase.getPurchaseToken());
                } else {
                    listener.onConsumeFail(billingResult.getResponseCode(), billingResult.getDebugMessage());
                }
            }
        });
    }

    public void consumePurchase(Purchase purchase, final PurchaseConsumeListener listener) {
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        billingClient.consumeAsync(params, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (listener == null) {
                    return;
                }
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    listener.onConsumeSuccess(purchaseToken);
                } else {
                    listener.onConsumeFail(billingResult.getResponseCode(), billingResult.getDebugMessage());
                }
            }
        });
    }

    public static class Builder {
        private final Context context;
        private BillingConnectionListener connectionListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setConnectionListener(BillingConnectionListener listener) {
            this.connectionListener = listener;
            return this;
        }

        /**
         * Builds the client and starts its connection; the connection listener hears the result.
         */
        public GPBillingClient build() {
            GPBillingClient client = new GPBillingClient(this);
            client.startConnection();
            return client;
        }
    }
}
