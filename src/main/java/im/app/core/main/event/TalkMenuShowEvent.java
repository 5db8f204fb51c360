package im.app.core.main.event;

/**
 * Posted when the talk screen's menu is shown.
 */
public class TalkMenuShowEvent {}
