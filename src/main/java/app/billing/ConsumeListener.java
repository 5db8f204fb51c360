/*
 * Handles the result of consuming an in-app purchase after server verification. Success stores the
 * purchase under its order id and moves on to delivery with the same retry flag. Failure hides the
 * wait dialog, then either delivers anyway, offers a retry dialog for user-started attempts, or
 * stops for background retries.
 */
package app.billing;

import com.android.billingclient.api.Purchase;

import app.gpbilling.PurchaseConsumeListener;

public class ConsumeListener implements PurchaseConsumeListener {
    final GooglePlayBillingManager manager;
    final String orderId;
    final Purchase purchase;
    final boolean isRetry;

    public ConsumeListener(GooglePlayBillingManager manager, String orderId, Purchase purchase, boolean isRetry) {
        this.manager = manager;
        this.orderId = orderId;
        this.purchase = purchase;
        this.isRetry = isRetry;
    }

    @Override
    public void onConsumeSuccess(String purchaseToken) {
        manager.logDebug("consumeInAppPurchase onConsumeSuccess");
        BillingOrderUtil.savePurchase(orderId, purchase);
        manager.deliverInAppProduct(purchase, orderId, isRetry);
    }

    @Override
    public void onConsumeFail(int errorCode, String debugMessage) {
        manager.logDebug("consumeInAppPurchase onConsumeFail errorCode = " + errorCode + ", debugMessage = " + debugMessage);
        manager.hideWaitDialog();
        // Error code 8 is handled exactly like a success: store the purchase, then deliver.
        if (errorCode == 8) {
            BillingOrderUtil.savePurchase(orderId, purchase);
            manager.deliverInAppProduct(purchase, orderId, isRetry);
        } else if (!isRetry) {
            BillingDialogs.showRetryDialog(manager.activity, true, new ConsumeRetryListener(this));
        }
    }
}
