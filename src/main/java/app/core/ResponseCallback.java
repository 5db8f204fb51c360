package app.core;

/**
 * Results and errors arrive through separate methods. Both carry the seq value and an untyped
 * payload.
 */
public interface ResponseCallback extends ChatEventListener {
    void onResultReceived(int seq, Object obj);

    void onErrorReceived(int seq, Object obj);
}
