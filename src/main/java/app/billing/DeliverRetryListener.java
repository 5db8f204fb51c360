/*
 * Retry button handler for a failed delivery: it shows the wait dialog, because
 * deliverInAppProduct shows none itself, and sends the same purchase and order id again with
 * isRetry false.
 */
package app.billing;

import android.content.DialogInterface;

public class DeliverRetryListener implements DialogInterface.OnClickListener {
    final DeliverFailTask failTask;


    public DeliverRetryListener(DeliverFailTask failTask) {
        this.failTask = failTask;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DeliverCallback deliverCallback = failTask.deliverCallback;
        deliverCallback.manager.showWaitDialog();
        deliverCallback.manager.deliverInAppProduct(deliverCallback.purchase, deliverCallback.orderId, false);
    }
}
