package app.event;

/**
 * Posted on the EventBus when the ad being waited for is ready or gave up, so a screen showing the
 * ad loading dialog dismisses it.
 */
public class AdLoadingDismissEvent {
}
