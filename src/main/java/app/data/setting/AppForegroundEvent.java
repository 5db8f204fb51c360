package app.data.setting;

/**
 * Posted when the app comes back to the foreground; carries nothing.
 */
public class AppForegroundEvent {}
