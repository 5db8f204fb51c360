/*
 * Receives the server's answer to a delivery request and moves it onto the main thread. A request
 * that fails goes to DeliverFailTask with its error. A response goes to DeliverSuccessTask, which
 * passes it to handleDeliverResult. Completing the request does not mean the delivery succeeded;
 * the result and error codes inside the response are judged there. The fields keep the purchase,
 * order id and retry flag for those steps.
 */
package app.billing;

import com.android.billingclient.api.Purchase;

import app.cache.request.RequestCallback;
import app.cache.request.RequestError;

import me.elrania.app.im.datatype.DTGPDeliverPurchaseResponse;

class DeliverCallback extends RequestCallback<DTGPDeliverPurchaseResponse> {
    final GooglePlayBillingManager manager;
    final Purchase purchase;
    final String orderId;
    final boolean isRetry;

    public DeliverCallback(GooglePlayBillingManager manager, Purchase purchase, String orderId, boolean isRetry) {
        this.manager = manager;
        this.purchase = purchase;
        this.orderId = orderId;
        this.isRetry = isRetry;
    }

    @Override
    public void onRequestFailed(RequestError error) {
        manager.logDebug("deliverInAppProduct onRequestFailed " + error);
        manager.mainHandler.post(new DeliverFailTask(this, error));
    }

    @Override
    public void onRequestSuccessful(DTGPDeliverPurchaseResponse response) {
        manager.logDebug("deliverInAppProduct onRequestSuccessful response = " + response);
        manager.mainHandler.post(new DeliverSuccessTask(this, response));
    }
}
