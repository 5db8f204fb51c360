package app.net.edge.http.callback;

/**
 * Why an HTTP request to the service got no answer (time out, unreadable answer).
 */
public class RequestFailedReason {
    private final String message;

    public RequestFailedReason(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "RequestFailedReason{message='" + message + "'}";
    }
}
