/*
 * Applies a finished billing setup on the main thread. On success it marks the setup handled, sets
 * the shared connected and billing-supported flags, and tells the initialize callback. It then
 * queries product details, queries owned purchases and retries stored orders. On failure it clears
 * setupHandled so a later result is processed, and reports a null product map.
 */
package app.billing;

public class SetupResultTask implements Runnable {
    final BillingSetupListener setupListener;
    final boolean success;

    public SetupResultTask(BillingSetupListener setupListener, boolean s) {
        this.setupListener = setupListener;
        this.success = s;
    }

    @Override
    public void run() {

        if (success) {
            GooglePlayBillingManager manager = setupListener.manager;
            manager.logDebug("onServiceConnectSuccess");
            manager.setupHandled = true;
            GooglePlayBillingManager.setServiceConnected(true);
            GooglePlayBillingManager.setBillingSupported(manager.billingClient.isBillingSupported());
            // Uses the callback given to initialize, not purchaseListener, so endConnection does
            // not suppress this call.
            setupListener.callback.onSetupSuccess();
            manager.queryProductDetails(setupListener.productType, manager.toProductIdList(setupListener.productList), setupListener.productList);
            manager.queryPurchases(setupListener.productType);
            manager.retryDeliverFailedOrders();
        } else {
            GooglePlayBillingManager manager = setupListener.manager;
            manager.logDebug("onServiceConnectFail");
            manager.setupHandled = false;
            setupListener.callback.onProductsLoaded(setupListener.productType, null);
        }
    }
}
