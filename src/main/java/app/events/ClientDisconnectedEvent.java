package app.events;

/**
 * Posted when the connection to the service is lost; carries nothing.
 */
public class ClientDisconnectedEvent {}
