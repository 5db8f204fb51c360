package app.data.setting;

/**
 * Posted when the chat list is scrolled to its top and older messages should be loaded. Carries
 * no data.
 */
public class LoadHistoryEvent {}
