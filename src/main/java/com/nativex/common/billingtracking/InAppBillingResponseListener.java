/*
 * Logs in-app purchase request outcomes at debug level.
 */
package com.nativex.common.billingtracking;

import com.nativex.common.Log;
import com.nativex.network.volley.Response;

final class InAppBillingResponseListener
  implements Response.Listener<InAppPurchaseResponseData>
{
  public void onResponse(InAppPurchaseResponseData data)
  {
    if (data != null)
    {
      if (data.isSuccessful())
        Log.d("InAppBilling response successful.");
      // Unsuccessful non-null data also returns here, so only null data logs a failure.
      return;
    }
    Log.d("InAppBilling response failed.");
  }
}
