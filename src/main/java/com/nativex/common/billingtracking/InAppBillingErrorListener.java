/*
 * Logs failed in-app billing requests at debug level, preferring the network response's message
 * and falling back to the error's own message.
 */
package com.nativex.common.billingtracking;

import com.nativex.common.Log;
import com.nativex.network.volley.Response;
import com.nativex.network.volley.VolleyError;

final class InAppBillingErrorListener
  implements Response.ErrorListener
{
  /**
   * Only logs; the error is not rethrown or passed on.
   */
  public void onErrorResponse(VolleyError e)
  {
    // Errors such as timeouts carry no network response
    String message = e.networkResponse != null ? e.networkResponse.getMessage() : e.getMessage();
    Log.d("ServerRequestManager: Error obtained during InAppBilling request. " + message);
  }
}
