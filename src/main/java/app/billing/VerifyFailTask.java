/*
 * Main-thread handling of a verification request that did not complete: it hides the wait dialog
 * and offers a retry dialog, background retries included.
 */
package app.billing;

public class VerifyFailTask implements Runnable {
    final VerifyCallback verifyCallback;

    public VerifyFailTask(VerifyCallback verifyCallback) {
        this.verifyCallback = verifyCallback;
    }

    @Override
    public void run() {
        verifyCallback.manager.hideWaitDialog();
        BillingDialogs.showRetryDialog(verifyCallback.manager.activity, true, new VerifyRetryListener(this));
    }
}
