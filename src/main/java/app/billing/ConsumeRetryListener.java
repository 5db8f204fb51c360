/*
 * Retry button handler for a failed consume: it shows the wait dialog, since consumeInAppPurchase
 * does not, and consumes the same purchase again as a user-started attempt with isRetry false.
 */
package app.billing;

import android.content.DialogInterface;

public class ConsumeRetryListener implements DialogInterface.OnClickListener {
    final ConsumeListener consumeListener;


    public ConsumeRetryListener(ConsumeListener consumeListener) {
        this.consumeListener = consumeListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        consumeListener.manager.showWaitDialog();
        consumeListener.manager.consumeInAppPurchase(consumeListener.purchase, consumeListener.orderId, false);
    }
}
