// Stand-in for the NativeX-bundled Volley NetworkResponse: the status code and message of an HTTP answer.
package com.nativex.network.volley;

public class NetworkResponse {
    public final int statusCode;
    private final String message;

    public NetworkResponse(int statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
