package app.core;

/**
 * Results and errors arrive through separate methods. Both carry the seq value and an untyped
 * payload. It is the ChatEventListener contract under the name most screens use, so a
 * ResponseCallback registers with ChatEventDispatcher directly.
 */
public interface ResponseCallback extends ChatEventListener {
    @Override
    void onResultReceived(int seq, Object obj);

    @Override
    void onErrorReceived(int seq, Object obj);
}
