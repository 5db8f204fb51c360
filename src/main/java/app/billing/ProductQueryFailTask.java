/*
 * Main-thread report of a failed product details query: the callback, if still set, gets
 * onProductsLoaded with a null map, the same signal as a setup failure.
 */
package app.billing;

public class ProductQueryFailTask implements Runnable {
    final ProductQueryListener queryListener;

    public ProductQueryFailTask(ProductQueryListener queryListener) {
        this.queryListener = queryListener;
    }

    @Override
    public void run() {
        if (queryListener.manager.purchaseListener != null) {
            queryListener.manager.purchaseListener.onProductsLoaded(queryListener.productType, null);
        }
    }
}
