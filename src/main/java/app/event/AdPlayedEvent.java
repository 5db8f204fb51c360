package app.event;

/**
 * Posted on the EventBus once a video or interstitial ad has been played to the user. The check-in
 * screen then shows no further interstitial.
 */
public class AdPlayedEvent {
}
