/*
 * Retry button handler for a failed acknowledgement: it acknowledges the same purchase and order
 * id again with isRetry false, so the wait dialog shows again and another failure offers another
 * retry.
 */
package app.billing;

import android.content.DialogInterface;

class AcknowledgeRetryListener implements DialogInterface.OnClickListener {
    private final AcknowledgeFailTask failTask;

    public AcknowledgeRetryListener(AcknowledgeFailTask failTask) {
        this.failTask = failTask;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AcknowledgeListener acknowledgeListener = failTask.acknowledgeListener;
        acknowledgeListener.manager.acknowledgeSubsPurchases(acknowledgeListener.purchase, acknowledgeListener.orderId, false);
    }
}
