package app.data.setting;

/**
 * Asks every row registered on the default bus to unregister itself.
 */
public class UnregisterEvent {}
