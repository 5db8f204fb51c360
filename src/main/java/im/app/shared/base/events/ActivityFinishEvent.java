package im.app.shared.base.events;

/**
 * Posted on the EventBus to close the screens that listen for it, for example the phone
 * verification screen once the verification has finished elsewhere.
 */
public class ActivityFinishEvent {
}
