package app.data.setting;

/**
 * Posted when the "unread messages" bar of a chat is tapped, so the screen loads back to the first
 * unread message. Carries no data.
 */
public class LoadUnreadEvent {}
