package app.event;

/**
 * Posted on the EventBus when the user backs out of a share to a social network. The check-in
 * screen then hides its share row as well.
 */
public class ShareCancelledEvent {
}
