/*
 * Main-thread step after a successful acknowledgement that tells the purchase callback, rechecking
 * it because endConnection may have cleared it after the task was posted.
 */
package app.billing;

public class AcknowledgeSuccessTask implements Runnable {
    private final AcknowledgeListener acknowledgeListener;


    public AcknowledgeSuccessTask(AcknowledgeListener acknowledgeListener) {
        this.acknowledgeListener = acknowledgeListener;
    }

    @Override
    public void run() {
        if (acknowledgeListener.manager.purchaseListener != null) {
            acknowledgeListener.manager.purchaseListener.onPurchaseAcknowledged(acknowledgeListener.purchase);
        }
    }
}
