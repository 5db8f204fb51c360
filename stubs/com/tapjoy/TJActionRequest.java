// Stand-in for the Tapjoy SDK's TJActionRequest.
package com.tapjoy;

public interface TJActionRequest {
    String getRequestId();

    String getToken();

    void completed();

    void cancelled();
}
