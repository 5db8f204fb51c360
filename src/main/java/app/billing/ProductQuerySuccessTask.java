/*
 * Main-thread report of a finished product details query. It passes the manager's shared
 * productDetailsMap, keyed by app product id, which may also hold entries from earlier queries.
 */
package app.billing;

public class ProductQuerySuccessTask implements Runnable {
    final ProductQueryListener queryListener;

    public ProductQuerySuccessTask(ProductQueryListener queryListener) {
        this.queryListener = queryListener;
    }

    @Override
    public void run() {
        if (queryListener.manager.purchaseListener != null) {
            queryListener.manager.purchaseListener.onProductsLoaded(queryListener.productType, queryListener.manager.productDetailsMap);
        }
    }
}
