/*
 * Runs on the main thread after an acknowledgement fails: it closes the wait dialog and, for
 * user-started attempts only, offers a retry dialog whose click acknowledges again.
 */
package app.billing;

public class AcknowledgeFailTask implements Runnable {
    final AcknowledgeListener acknowledgeListener;

    public AcknowledgeFailTask(AcknowledgeListener acknowledgeListener) {
        this.acknowledgeListener = acknowledgeListener;
    }

    @Override
    public void run() {
        acknowledgeListener.manager.hideWaitDialog();
        if (acknowledgeListener.isRetry) {
            return;
        }
        BillingDialogs.showRetryDialog(acknowledgeListener.manager.activity, false, new AcknowledgeRetryListener(this));
    }
}
