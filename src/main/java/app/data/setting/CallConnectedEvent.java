package app.data.setting;

/**
 * Posted once a call is connected; it carries nothing beyond its type.
 */
public class CallConnectedEvent {}
