// Stand-in for the Volley Response listeners bundled in the NativeX SDK.
package com.nativex.network.volley;

public class Response<T> {
    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }
}
