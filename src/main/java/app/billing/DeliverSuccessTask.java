/*
 * Main-thread step for a completed delivery request: it closes the wait dialog, then lets
 * handleDeliverResult read the response and settle the stored order using the purchase, order id
 * and retry flag.
 */
package app.billing;

import me.elrania.app.im.datatype.DTGPDeliverPurchaseResponse;

public class DeliverSuccessTask implements Runnable {
    final DeliverCallback deliverCallback;
    final DTGPDeliverPurchaseResponse response;


    public DeliverSuccessTask(DeliverCallback deliverCallback, DTGPDeliverPurchaseResponse response) {
        this.deliverCallback = deliverCallback;
        this.response = response;
    }

    @Override
    public void run() {
        deliverCallback.manager.hideWaitDialog();
        deliverCallback.manager.handleDeliverResult(deliverCallback.purchase, response, deliverCallback.orderId, deliverCallback.isRetry);
    }
}
