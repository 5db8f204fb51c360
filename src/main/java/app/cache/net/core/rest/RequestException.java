package app.cache.net.core.rest;

/**
 * Why an HTTP request to the service failed (time out, unreadable answer).
 */
public class RequestException extends Exception {
    public RequestException(String message) {
        super(message);
    }
}
