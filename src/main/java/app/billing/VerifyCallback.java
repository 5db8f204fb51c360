/*
 * Receives the server's verdict on an in-app purchase. A request that does not complete goes to
 * VerifyFailTask on the main thread. Error code 0 continues to consumeInAppPurchase with the same
 * order id and retry flag. Any other code removes the stored order, hides the wait dialog, shows
 * the invalid-credits dialog, and consumes the rejected purchase without delivering it.
 */
package app.billing;

import com.android.billingclient.api.Purchase;

import app.cache.request.RequestCallback;
import app.cache.request.RequestError;

import me.elrania.app.im.datatype.DTGPVerifyPurchaseDataResponse;

class VerifyCallback extends RequestCallback<DTGPVerifyPurchaseDataResponse> {
    final GooglePlayBillingManager manager;
    final Purchase purchase;
    final String orderId;
    final boolean isRetry;

    public VerifyCallback(GooglePlayBillingManager manager, Purchase purchase, String orderId, boolean isRetry) {
        this.manager = manager;
        this.purchase = purchase;
        this.orderId = orderId;
        this.isRetry = isRetry;
    }

    @Override
    public void onRequestFailed(RequestError error) {
        manager.logDebug("verifyInAppProduct onRequestFailed response = " + error.getMessage());
        manager.mainHandler.post(new VerifyFailTask(this));
    }

    @Override
    public void onRequestSuccessful(DTGPVerifyPurchaseDataResponse response) {
        manager.logDebug("verifyInAppProduct onRequestSuccessful response = " + response);

        if (response.getErrCode() == 0) {
            // The wait dialog from verifyInAppProduct stays open; ConsumeListener or
            // DeliverSuccessTask closes it later.
            manager.consumeInAppPurchase(purchase, orderId, isRetry);
        } else {
            BillingOrderUtil.deleteOrder(orderId);
            manager.hideWaitDialog();
            BillingDialogs.showInvalidCreditsDialog(manager.activity);
            manager.handleInvalidConsumablePurchase(purchase);
        }
    }
}
