package app.core;

/**
 * Receives the chat events ChatEventDispatcher routes to it: dispatchToListener calls
 * onResultReceived and dispatchEvent calls onErrorReceived, each with the event type the listener
 * was registered under and the event's payload.
 */
public interface ChatEventListener {
    void onResultReceived(int eventType, Object param);

    void onErrorReceived(int eventType, Object param);
}
