package im.app.client.core.event;

/**
 * Asks the list on screen to scroll back to its top; carries nothing.
 */
public class BackToTopEvent {}
