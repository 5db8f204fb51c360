/*
 * Retry button handler for failed verification. It verifies the same purchase again with the
 * original retry flag, so a background attempt still shows no wait dialog while a user-started one
 * does.
 */
package app.billing;

import android.content.DialogInterface;

public class VerifyRetryListener implements DialogInterface.OnClickListener {
    final VerifyFailTask failTask;


    public VerifyRetryListener(VerifyFailTask failTask) {
        this.failTask = failTask;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        VerifyCallback verifyCallback = failTask.verifyCallback;
        verifyCallback.manager.verifyInAppProduct(verifyCallback.purchase, verifyCallback.orderId, verifyCallback.isRetry);
    }
}
