/*
 * Runs Google Play purchases for in-app products and subscriptions through GPBillingClient and the
 * app's server. initialize builds the client with a BillingSetupListener and a 5-second fallback
 * timer; once connected, SetupResultTask loads product details, scans owned purchases and retries
 * stored orders. An in-app purchase runs createInAppOrder, launchPurchaseFlow,
 * purchaseUpdateListener, verifyInAppProduct, consumeInAppPurchase, deliverInAppProduct and
 * handleDeliverResult, each step handing off to the next through listener and task classes;
 * subscriptions are only acknowledged. Those classes share this object's activity,
 * purchaseListener, developerPayload, currentProductDetails and product caches. endConnection
 * clears the activity and listener, so the helpers check them before use.
 */
package app.billing;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import app.billing2.BillingInfo;
import app.billing2.BillingManager;
import app.billing2.GooglePlayQuota;
import app.cache.request.RequestCallback;
import app.cache.request.RequestError;
import app.core.AppInfo;
import app.gpbilling.GPBillingClient;
import app.gpbilling.PurchaseConsumeListener;
import app.gpbilling.PurchaseQueryListener;
import app.gpbilling.PurchasesUpdateListener;
import app.galderia.GaldeRiaDataManager;
import app.resources.StringIds;
import app.util.LocalInfoPrefs;
import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.elrania.app.im.activity.DTActivity;
import me.elrania.app.im.datatype.DTGPCreateInAppOrderResponse;
import me.elrania.app.im.datatype.DTGPDeliverPurchaseResponse;
import me.elrania.app.im.datatype.DTGetPrivateNumberListCmd;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.datatype.DTGPInAppProduct;
import me.elrania.app.im.datatype.DTVirtualProduct;
import me.syvovik.app.im.log.TZLog;
import me.elrania.app.im.util.DTTimer;

import org.json.JSONException;

public class GooglePlayBillingManager {
    public GPBillingClient billingClient;
    @Nullable
    public Activity activity;
    /**
     * Static, so shared by every instance: set true by SetupResultTask after a successful setup
     * and false by BillingSetupListener on disconnect.
     */
    public static boolean serviceConnected = false;
    public static boolean billingSupported = false;
    /**
     * Order id the server issued in the latest createInAppOrder. purchaseUpdateListener keys the
     * stored order and verification by it, so only the most recent order is tracked.
     */
    public String developerPayload;
    /**
     * Set by createInAppOrder and launchPurchaseFlow; a purchase update whose first product id
     * differs from it is ignored.
     */
    public ProductDetails currentProductDetails;
    /**
     * Compared with "subs" when a purchase arrives: subscriptions are acknowledged and anything
     * else is verified. createInAppOrder forces "inapp".
     */
    public String productType;
    /**
     * True only between a successful setup and the next failure or disconnect;
     * BillingSetupListener drops setup results while it is true.
     */
    public boolean setupHandled;
    public DTTimer startupTimer;
    /**
     * Appended on every product query without clearing, so repeated queries can leave duplicates;
     * searched by Play product id.
     */
    public final List<ProductDetails> productDetailsList = new ArrayList<>();
    /**
     * Keyed by the app's product id, not the Play id, as ProductQueryListener fills it.
     */
    public final Map<String, ProductDetails> productDetailsMap = new HashMap<>();

    /**
     * Posts callbacks to the main looper so dialog and listener work runs on the main thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set by initialize and cleared by endConnection; posted tasks recheck it because it can
     * become null between posting and running.
     */
    public PurchaseCallback purchaseListener;

    public static boolean isServiceConnected() {
        return serviceConnected;
    }

    /**
     * Ready only when both the connection flag and the billing-support flag are set.
     */
    public static boolean isBillingReady() {
        return serviceConnected && billingSupported;
    }


    /**
     * The timer starts before the client is built, so a setup that does not report within 5 s
     * still ends in onProductsLoaded with a null map.
     */
    public void initialize(Activity activity, final String productType, final List<DTGPInAppProduct> productList, final PurchaseCallback listener) {
        this.activity = activity;
        this.productType = productType;
        purchaseListener = listener;
        startStartupTimer(productType);
        GPBillingClient.Builder build = new GPBillingClient.Builder(activity);
        build.setConnectionListener(new BillingSetupListener(this, listener, productType, productList));
        this.billingClient = build.build();
    }

    /**
     * Any earlier timer is cancelled first so only one runs. If it fires before onSetupFinished
     * cancels it, the listener gets onProductsLoaded with a null map and the timer clears itself.
     */
    public final void startStartupTimer(final String productType) {
        cancelStartupTimer();
        startupTimer = new DTTimer(5000L, false, new DTTimer.OnTimerListener() {
            @Override
            public void onTimer(DTTimer timer) {
                logDebug("startBillingSupportTimer, time out. show directly.");
                if (purchaseListener != null) {
                    purchaseListener.onProductsLoaded(productType, null);
                }
                cancelStartupTimer();
            }
        });
        startupTimer.start();
    }

    public final void cancelStartupTimer() {
        if (startupTimer != null) {
            startupTimer.cancel();
            startupTimer = null;
        }
    }


    /**
     * Clearing the activity and listener turns later dialog calls into no-ops and makes posted
     * tasks skip their callbacks.
     */
    public void endConnection() {
        if (billingClient != null) {
            billingClient.endConnection();
        }
        activity = null;
        purchaseListener = null;
    }

    /**
     * ProductQueryListener merges the results into productDetailsList and productDetailsMap, then
     * reports on the main thread.
     */
    public final void queryProductDetails(final String productType, List<String> productIds, final List<DTGPInAppProduct> productList) {
        billingClient.queryProductDetails(productType, productIds, new ProductQueryListener(this, productList, productType));
    }

    /**
     * Reports the full purchase list, or null on failure, to the listener on the main thread. It
     * then looks for purchases in state 1 that are not acknowledged and matches each to the first
     * stored order whose product id equals the purchase's first product. For "inapp", the stored
     * order is updated and verification reruns as a background retry; for "subs", a match is only
     * logged. Purchases in state 2 are logged as pending.
     */
    public final void queryPurchases(final String productType) {
        billingClient.queryPurchases(productType, new PurchaseQueryListener() {
            @Override
            public void onQuerySuccess(String responseCode, final List<Purchase> purchases) {
                if (purchaseListener != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (purchaseListener != null) {
                                purchaseListener.onPurchasesQueried(purchases);
                            }
                        }
                    });
                }

                for (Purchase purchase : purchases) {
                    if (purchase.getPurchaseState() == 1) {
                        if (purchase.isAcknowledged()) {
                            logDebug("queryPurchase onQuerySuccess, purchase isAcknowledged " + purchase);
                            continue;
                        }

                        ArrayList<BillingInfo> allOrders = BillingOrderUtil.getAllOrders();
                        logDebug("queryPurchase onQuerySuccess, purchase not acknowledged " + purchase + ", local order size = " + allOrders.size());
                        for (BillingInfo order : allOrders) {
                            logDebug("order = " + order);
                            if (purchase.getProducts().get(0).equals(order.getProductId())) {
                                if (productType.equals("inapp")) {
                                    logDebug("queryPurchase, retry inApp product");
                                    BillingOrderUtil.updatePurchase(order.getPaymentId(), purchase, false);
                                    verifyInAppProduct(purchase, order.getPaymentId(), true);
                                    break;
                                } else if (productType.equals("subs")) {
                                    logDebug("queryPurchase, retry subs product");
                                }
                                break;
                            }
                        }
                    } else if (purchase.getPurchaseState() == 2) {
                        logDebug("queryPurchase purchase is pending " + purchase);
                    }
                }
            }

            @Override
            public void onQueryFail(int responseCode, String debugMessage) {
                if (purchaseListener != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (purchaseListener != null) {
                                purchaseListener.onPurchasesQueried(null);
                            }
                        }
                    });
                }
            }
        });
    }


    /**
     * Resumes stored orders in two passes. Orders from getUnverifiedOrders go back through
     * verifyInAppProduct; orders from getPendingOrders go straight to deliverInAppProduct. Both
     * passes run as background retries with no wait dialog. Each Purchase is rebuilt from the
     * stored JSON and signature: empty JSON skips the order, a null or empty signature becomes "",
     * and a JSON parse error skips only that order. synchronized stops two calls on this instance
     * from overlapping.
     */
    public synchronized void retryDeliverFailedOrders() {
        List<BillingInfo> purchasedOrders = BillingOrderUtil.getUnverifiedOrders(false);
        for (BillingInfo purchasedOrder : purchasedOrders) {
            logDebug("retryDeliverFailedInAppOrder, purchasedOrders = " + purchasedOrder);
            String purchaseJsonData = purchasedOrder.getPaymentInfo();
            String developerPayload = purchasedOrder.getPaymentId();
            if (TextUtils.isEmpty(purchaseJsonData)) {
                continue;
            }
            String signatureData = purchasedOrder.getGpPurchaseSignature();
            if (TextUtils.isEmpty(signatureData)) {
                signatureData = "";
            }
            try {
                Purchase purchase = new Purchase(purchaseJsonData, signatureData);
                verifyInAppProduct(purchase, developerPayload, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        List<BillingInfo> consumedOrders = BillingOrderUtil.getPendingOrders(false);
        for (BillingInfo consumedOrder : consumedOrders) {
            logDebug("retryDeliverFailedInAppOrder, consumedOrder = " + consumedOrder);
            String purchaseJsonData = consumedOrder.getPaymentInfo();
            String developerPayload = consumedOrder.getPaymentId();
            if (TextUtils.isEmpty(purchaseJsonData)) {
                continue;
            }
            String signatureData = consumedOrder.getGpPurchaseSignature();
            if (TextUtils.isEmpty(signatureData)) {
                signatureData = "";
            }
            try {
                Purchase purchase = new Purchase(purchaseJsonData, signatureData);
                deliverInAppProduct(purchase, developerPayload, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks up the details by the virtual product's id in productDetailsMap and returns without
     * any dialog if they are not loaded. Otherwise it shows the wait dialog and requests an order
     * from the server. A non-empty developer payload is stored, an initial order with an empty
     * purchase is saved, and the billing flow starts. Without a payload, codes 2001 and 9002 show
     * the order-failed dialog, 64 shows the quota dialog with the maximum and used quota, and any
     * other code shows the generic error.
     */
    public void createInAppOrder(DTVirtualProduct virtualProduct, String productId, String productType, String credits) {
        // Set first so the purchase that follows takes the verify path, not acknowledgement.
        this.productType = "inapp";
        currentProductDetails = findProductDetails(virtualProduct.getProductId());
        if (currentProductDetails == null) {
            logDebug("createInAppOrder currentSkuDetails == null");
            return;
        }
        showWaitDialog();
        GooglePlayBillingRequest.postCreateOrder(virtualProduct, productId, productType, credits, new RequestCallback<DTGPCreateInAppOrderResponse>() {
            @Override
            public void onRequestFailed(RequestError error) {
                logDebug("createInAppOrder onRequestFailed " + error);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideWaitDialog();
                        BillingDialogs.showCreateOrderError();
                    }
                });
            }

            @Override
            public void onRequestSuccessful(DTGPCreateInAppOrderResponse response) {
                logDebug("createInAppOrder onRequestSuccessful response = " + response);
                hideWaitDialog();
                if (!TextUtils.isEmpty(response.developerPayload)) {
                    setDeveloperPayloadValue(response.developerPayload);
                    BillingOrderUtil.saveInitOrder(developerPayload, "", currentProductDetails.getProductId());
                    launchPurchaseFlow(activity, currentProductDetails.getProductId(), null);
                    return;
                }

                if (response.errCode == 2001 || response.errCode == 9002) {
                    BillingDialogs.showCreateOrderFailed();
                } else {
                    if (response.errCode == 64) {
                        BillingDialogs.showQuotaNotEnoughDialog(activity, response.maxQuota, response.usedQuota);
                        return;
                    }
                    BillingDialogs.showCreateOrderError();
                }
            }
        });
    }

    private void setDeveloperPayloadValue(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    /**
     * Matches skuId against the Play product ids in productDetailsList; with no match it only
     * logs. The chosen details become currentProductDetails, so the purchase update can be checked
     * against them. The EU-user flag and productType go to the client along with
     * purchaseUpdateListener, which receives the result.
     */
    public void launchPurchaseFlow(Activity activity, String skuId, String oldSkuId) {
        ProductDetails skuDetails = null;
        // the last matching entry wins
        for (ProductDetails current : productDetailsList) {
            if (current.getProductId().equals(skuId)) {
                skuDetails = current;
            }
        }
        if (skuDetails == null) {
            logDebug("purchase skuDetails = null");
            return;
        }
        logDebug("purchase sku=" + skuId + ", oldSku=" + oldSkuId);
        this.currentProductDetails = skuDetails;
        boolean europeanUser = BillingEuConfig.instance.getEuropeanUser();
        this.billingClient.launchBillingFlow(activity, europeanUser, productType, skuDetails, oldSkuId, 3, purchaseUpdateListener);
    }

    /**
     * Shows the wait dialog only for user-started attempts; AcknowledgeListener hides it and
     * routes success or failure.
     */
    public final void acknowledgeSubsPurchases(Purchase purchase, String orderId, boolean isRetry) {
        logDebug("acknowledgeSubsPurchasesAsync purchase = " + purchase);
        if (!isRetry) {
            showWaitDialog();
        }
        billingClient.acknowledgePurchase(purchase, new AcknowledgeListener(this, purchase, isRetry, orderId));
    }

    /**
     * Shows no dialog, relying on one already open from verification or ConsumeRetryListener;
     * ConsumeListener continues to delivery or to a retry.
     */
    public final void consumeInAppPurchase(Purchase purchase, String orderId, boolean isRetry) {
        logDebug("consumeInAppPurchase");
        billingClient.consumePurchase(purchase, new ConsumeListener(this, orderId, purchase, isRetry));
    }

    /**
     * Consumes a purchase the server rejected unless it is already acknowledged; the outcome is
     * only logged.
     */
    public final void handleInvalidConsumablePurchase(final Purchase purchase) {
        if (purchase.isAcknowledged()) {
            logDebug("handleInvalidConsumablePurchaseAsync purchase had consumed");
            return;
        }

        billingClient.consumePurchase(purchase, new PurchaseConsumeListener() {
            @Override
            public void onConsumeSuccess(String purchaseToken) {
                logDebug("handleInvalidConsumablePurchaseAsync onConsumeSuccess");
            }

            @Override
            public void onConsumeFail(int responseCode, String debugMessage) {
                logDebug("handleInvalidConsumablePurchaseAsync onConsumeFail errorCode = " + responseCode + ", debugMessage = " + debugMessage);
            }
        });
    }

    /**
     * Shows the wait dialog for user-started attempts, then sends the purchase and order id to the
     * server. VerifyCallback consumes the purchase on error code 0 and discards the order
     * otherwise.
     */
    public void verifyInAppProduct(Purchase purchase, String orderId, boolean isRetry) {
        logDebug("verifyInAppProduct purchase = " + purchase);
        if (!isRetry) {
            showWaitDialog();
        }
        GooglePlayBillingRequest.postVerifyPurchase(purchase, orderId, new VerifyCallback(this, purchase, orderId, isRetry));
    }


    /**
     * Shows no dialog itself; DeliverCallback routes the server's answer to DeliverSuccessTask or
     * DeliverFailTask.
     */
    public final void deliverInAppProduct(Purchase purchase, String orderId, boolean isRetry) {
        logDebug("deliverInAppProduct");
        GooglePlayBillingRequest.postDeliver(purchase, orderId, new DeliverCallback(this, purchase, orderId, isRetry));
    }

    /**
     * Receives the billing flow result. Only the first purchase is handled, and only if its first
     * product id matches currentProductDetails, so an update for another product is dropped.
     * Subscriptions are acknowledged with the fixed order id "xxxx". Other types update the order
     * stored under developerPayload and start user-started verification.
     */
    public final PurchasesUpdateListener purchaseUpdateListener = new PurchasesUpdateListener() {
        @Override
        public void onPurchaseSuccess(String responseCode, List<Purchase> purchases) {
            if (purchases == null || purchases.size() == 0 || purchases.get(0) == null) {
                logDebug("purchase purchases = null");
                return;
            }


            Purchase purchase = purchases.get(0);
            logDebug("purchase onPurchaseSuccess type = " + responseCode + ", purchase = " + purchase);
            if (!currentProductDetails.getProductId().equals(purchase.getProducts().get(0))) {
                logDebug("purchase success, but sku not equals to current purchase sku");
                return;
            }

            if (purchaseListener != null) {
                purchaseListener.onPurchaseUpdated(purchase);
            }

            if ("subs".equals(productType)) {
                acknowledgeSubsPurchases(purchase, "xxxx", false);
            } else {
                BillingOrderUtil.updatePurchase(developerPayload, purchase, false);
                verifyInAppProduct(purchase, developerPayload, false);
            }
        }

        @Override
        public void onPurchaseFail(String errorMsg, int errorCode) {
            logDebug("purchase onPurchaseFail errorMsg = " + errorMsg + ", errorCode = " + errorCode);
            // Clears the last chosen product in BillingManager; needUpdate is true only for error
            // code 1.
            BillingManager.getInstance().setLastPayProduct(null);
            if (purchaseListener != null) {
                purchaseListener.onPurchaseFailed(errorCode, errorMsg, errorCode == 1);
            }
        }
    };

    /**
     * No-op when the activity is null, finishing, or not a DTActivity; after 30000 ms the timeout
     * listener shows a poor-network toast.
     */
    public final void showWaitDialog() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (activity instanceof DTActivity) {
            ((DTActivity) activity).showTimedDialogSimple(30000, StringIds.wait, new DTActivity.TimeoutListener() {
                @Override
                public void onTimeout() {
                    ToastUtil.showText(DTApplication.getInstance(), DTApplication.getInstance().getString(StringIds.operation_not_allowed_network_poor));
                }
            });
        }
    }

    /**
     * Same guards as showWaitDialog, so calls after endConnection do nothing.
     */
    public final void hideWaitDialog() {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (activity instanceof DTActivity) {
            ((DTActivity) activity).cancelPendingDialog();
        }
    }


    /**
     * Settles a delivery response. The private number list is requested first in every case. With
     * result 1, the stored order is deleted, a coupon id selects a number, and the poll interval
     * and fee type are set; a duplicate then stops before the balance refresh, the toast and
     * onDeliverSuccess. Otherwise, errCode 7 deletes the order and shows the pending tip with no
     * callback. errCode 2 deletes the order but continues, and other codes keep it. User-started
     * attempts then get a retry dialog, and the callback gets onDeliverFailed with errCode.
     */
    public final void handleDeliverResult(Purchase purchase, DTGPDeliverPurchaseResponse response, String orderId, boolean isRetry) {
        logDebug("handleDeliverInAppProductResponse response = " + response);
        DTGetPrivateNumberListCmd cmd = new DTGetPrivateNumberListCmd();
        TpClient.getInstance().GetPrivateNumberList(cmd);

        if (response.result == 1) {
            BillingOrderUtil.deleteOrder(orderId);

            if (response.couponId != null) {
                GaldeRiaDataManager.getInstance().setSelectedNumber(response.couponId);
            }
            // With amount 500 and duplicate false, 500 credits are added; with duplicate true,
            // none are added even though the order was deleted.
            if (response.purchase != null && response.purchase.product != null && !response.duplicate) {
                int finalCredits = response.purchase.product.amount;
                GooglePlayQuota.getInstance().addPurchasedCredits(finalCredits);
            }
            AppInfo.getInstance().setPollInterval(2);
            LocalInfoPrefs.saveFeeTypeKey();

            if (response.duplicate) {
                logDebug("deliver duplicate");
                return;
            }

            TpClient.getInstance().getMyBalance();

            ToastUtil.showText(DTApplication.getInstance(), DTApplication.getInstance().getString(StringIds.pay_google_play_deliver_succeed));
            logDebug("deliver success");
            if (purchaseListener != null) {
                purchaseListener.onDeliverSuccess();
            }
        } else {
            if (response.errCode == 7) {
                BillingOrderUtil.deleteOrder(orderId);
                BillingDialogs.showPendingTipDialog(activity);
                return;
            }
            if (response.errCode == 2) {
                BillingOrderUtil.deleteOrder(orderId);
            }

            if (!isRetry) {
                // The retry shows the wait dialog itself, because deliverInAppProduct does not,
                // and delivers again as a user-started attempt.
                BillingDialogs.showRetryDialog(activity, true, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        showWaitDialog();
                        deliverInAppProduct(purchase, orderId, false);
                    }
                });
            }
            logDebug("deliver failed");
            if (purchaseListener != null) {
                purchaseListener.onDeliverFailed(response.errCode, 0, response.reason);
            }
        }
    }

    public final void logDebug(String logMsg) {
        if (logMsg != null) {
            TZLog.i("GPBillingManagerNew", logMsg);
        }
    }


    /**
     * Maps each product to its gpProductId in input order to build the product details query.
     */
    public final List<String> toProductIdList(List<DTGPInAppProduct> in) {
        List<String> ret = new ArrayList<>();
        for (DTGPInAppProduct p : in) {
            ret.add(p.gpProductId);
        }
        return ret;
    }


    public ProductDetails findProductDetails(String skuName) {
        for (Map.Entry<String, ProductDetails> entry : productDetailsMap.entrySet()) {
            if (skuName.equals(entry.getKey())) {
                return entry.getValue();
            }
        }
        return null;
    }

    public static boolean setServiceConnected(boolean connected) {
        serviceConnected = connected;
        return serviceConnected;
    }

    public static boolean setBillingSupported(boolean supported) {
        billingSupported = supported;
        return billingSupported;
    }


    /**
     * Callbacks to the UI. onProductsLoaded gets a null map on setup failure, timeout or query
     * failure, and onPurchasesQueried gets null when the query fails. onDeliverFailed gets status
     * -100 and code 0 when the request did not complete, and the server's errCode otherwise.
     */
    public interface PurchaseCallback {

        void onSetupSuccess();

        void onProductsLoaded(String type, @Nullable Map<String, ProductDetails> productDetailsMaps);

        void onPurchasesQueried(@Nullable List<Purchase> purchases);

        void onPurchaseUpdated(Purchase purchase);

        void onPurchaseFailed(int BillingResponseCode, String debugMessage, boolean needUpdate);

        void onPurchaseAcknowledged(Purchase purchase);

        void onDeliverSuccess();

        void onDeliverFailed(int status, int code, String reason);
    }
}
