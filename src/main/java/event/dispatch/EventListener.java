/*
 * Callback contract for named events that carry a thread mode, receiver JSON and a sender pointer.
 */
package event.dispatch;

public interface EventListener {
    public void onEvent(String name, String threadMode, String receiverJson, long senderPtr);
}
