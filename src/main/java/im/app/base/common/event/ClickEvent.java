package im.app.base.common.event;

/**
 * Posted when an image view was tapped once, so the screen showing it closes. Carries no data.
 */
public class ClickEvent {}
