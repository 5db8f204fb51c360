package app.event;

/**
 * Posted on the EventBus when a share to a social network has gone out. The check-in screen then
 * hides its share row.
 */
public class ShareCompletedEvent {
}
