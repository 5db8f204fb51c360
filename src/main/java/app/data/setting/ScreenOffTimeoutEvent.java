package app.data.setting;

/**
 * Posted when the screen has stayed off long enough for the app to count as idle; carries nothing.
 */
public class ScreenOffTimeoutEvent {}
