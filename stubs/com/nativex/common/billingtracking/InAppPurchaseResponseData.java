// Stand-in for the NativeX SDK's InAppPurchaseResponseData: whether the purchase-tracking call succeeded.
package com.nativex.common.billingtracking;

public class InAppPurchaseResponseData {
    private boolean successful;

    public boolean isSuccessful() {
        return successful;
    }
}
