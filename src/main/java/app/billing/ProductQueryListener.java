/*
 * Receives product details from the billing client and fills the manager's shared caches before
 * the purchase callback is told on the main thread. Each returned detail is appended to
 * productDetailsList. It is also stored in productDetailsMap under the app product id of every
 * product-list entry whose gpProductId matches its Play id. The nested scan means a detail matched
 * by two entries is stored under both ids.
 */
package app.billing;

import com.android.billingclient.api.ProductDetails;

import app.gpbilling.ProductDetailsQueryListener;

import java.util.List;

import me.syvovik.app.im.datatype.DTGPInAppProduct;

class ProductQueryListener implements ProductDetailsQueryListener {
    final GooglePlayBillingManager manager;
    final List products;
    final String productType;

    public ProductQueryListener(GooglePlayBillingManager manager, List list, String productType) {
        this.manager = manager;
        this.products = list;
        this.productType = productType;
    }

    @Override
    public void onQuerySuccess(String responseCode, List<ProductDetails> list) {
        manager.logDebug("queryProductDetails onQuerySuccess list =" + list);

        if (list != null && list.size() > 0) {
            manager.productDetailsList.addAll(list);

            for (ProductDetails pd : list) {
                for (Object p : products) {
                    // The product list must hold DTGPInAppProduct items; any other element fails
                    // this cast.
                    DTGPInAppProduct product = (DTGPInAppProduct) p;
                    if (pd.getProductId().equals(product.gpProductId)) {
                        manager.productDetailsMap.put(product.getProductId(), pd);
                    }
                }
            }
        }

        // Posted even when the list is null or empty, so the callback still gets the map, possibly
        // with no new entries.
        if (manager.purchaseListener != null) {
            manager.mainHandler.post(new ProductQuerySuccessTask(this));
        }
    }

    @Override
    public void onQueryFail(int errorCode, String debugMessage) {
        manager.logDebug("queryProductDetails onQueryFail errorCode = " + errorCode);
        if (manager.purchaseListener != null) {
            manager.mainHandler.post(new ProductQueryFailTask(this));
        }
    }
}
