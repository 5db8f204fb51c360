// Stand-in for the NativeX-bundled VolleyError: a failed request, with the network answer when there was one.
package com.nativex.network.volley;

public class VolleyError extends Exception {
    public final NetworkResponse networkResponse;

    public VolleyError(String message) {
        super(message);
        this.networkResponse = null;
    }

    public VolleyError(NetworkResponse response) {
        this.networkResponse = response;
    }
}
