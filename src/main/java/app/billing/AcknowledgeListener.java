/*
 * Receives the billing client's result for acknowledging a subscription purchase and moves it to
 * the main thread. Success hides the wait dialog and posts AcknowledgeSuccessTask; failure posts
 * AcknowledgeFailTask, which decides whether to offer a retry. The fields carry the purchase,
 * order id and retry flag through to those tasks.
 */
package app.billing;

import com.android.billingclient.api.Purchase;

import app.gpbilling.PurchaseConsumeListener;

public class AcknowledgeListener implements PurchaseConsumeListener {
    final GooglePlayBillingManager manager;
    final Purchase purchase;
    final boolean isRetry;
    final String orderId;

    public AcknowledgeListener(GooglePlayBillingManager manager, Purchase purchase, boolean isRetry, String orderId) {
        this.manager = manager;
        this.purchase = purchase;
        this.isRetry = isRetry;
        this.orderId = orderId;
    }

    @Override
    public void onConsumeSuccess(String purchaseToken) {
        manager.logDebug("acknowledgeSubsPurchasesAsync onConsumeSuccess");
        manager.hideWaitDialog();
        // Skipped once endConnection has cleared the listener; the task checks again because it
        // runs later.
        if (manager.purchaseListener != null) {
            manager.mainHandler.post(new AcknowledgeSuccessTask(this));
        }
    }

    @Override
    public void onConsumeFail(int errorCode, String debugMessage) {
        manager.logDebug("acknowledgeSubsPurchasesAsync onConsumeFail errorCode = " + errorCode + ", debugMessage = " + debugMessage);
        manager.mainHandler.post(new AcknowledgeFailTask(this));
    }
}
