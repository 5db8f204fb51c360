package app.cache.request;

import app.cache.net.core.rest.RequestException;

/**
 * Why a request sent through RequestCallback failed: the message of the underlying exception
 * (time out, unreadable answer).
 */
public class RequestError {
    private final String message;

    public RequestError(String message) {
        this.message = message;
    }

    public RequestError(RequestException exception) {
        this(exception == null ? null : exception.getMessage());
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "RequestError{message='" + message + "'}";
    }
}
