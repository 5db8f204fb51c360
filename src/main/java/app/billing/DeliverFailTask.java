/*
 * Main-thread handling of a delivery request that did not complete. It hides the wait dialog,
 * reports status -100 with the error message to the purchase callback, and offers a retry dialog
 * for user-started attempts.
 */
package app.billing;

import app.cache.request.RequestError;

public class DeliverFailTask implements Runnable {
    final DeliverCallback deliverCallback;
    final RequestError error;

    public DeliverFailTask(DeliverCallback deliverCallback, RequestError error) {
        this.deliverCallback = deliverCallback;
        this.error = error;
    }

    @Override
    public void run() {
        deliverCallback.manager.hideWaitDialog();
        if (deliverCallback.manager.purchaseListener != null) {
            deliverCallback.manager.purchaseListener.onDeliverFailed(-100, 0, error.getMessage());
        }
        if (!deliverCallback.isRetry) {
            BillingDialogs.showRetryDialog(deliverCallback.manager.activity, true, new DeliverRetryListener(this));
        }
    }
}
