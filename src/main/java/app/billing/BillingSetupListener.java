/*
 * Receives connection events from the billing client. A finished setup stops the startup timeout
 * and, unless a setup is already handled, posts SetupResultTask with the product type and list
 * given to initialize. A disconnect clears the shared connected flag and setupHandled, so the next
 * setup result is processed again.
 */
package app.billing;

import app.gpbilling.BillingConnectionListener;

import java.util.List;

public class BillingSetupListener implements BillingConnectionListener {
    final GooglePlayBillingManager manager;
    final GooglePlayBillingManager.PurchaseCallback callback;
    final String productType;
    final List productList;


    public BillingSetupListener(GooglePlayBillingManager manager, GooglePlayBillingManager.PurchaseCallback callback, String productType, List productList) {
        this.manager = manager;
        this.callback = callback;
        this.productType = productType;
        this.productList = productList;
    }

    @Override
    public void onSetupFinished(boolean success, int responseCode, String debugMessage) {
        // Cancelled first, even for an ignored result, so the timeout cannot also report products
        // with a null map.
        manager.cancelStartupTimer();
        if (manager.setupHandled) {
            return;
        }
        manager.mainHandler.post(new SetupResultTask(this, success));
    }

    @Override
    public void onServiceDisconnected() {
        manager.logDebug("onServiceDisConnect");
        GooglePlayBillingManager.setServiceConnected(false);
        manager.setupHandled = false;
    }
}
