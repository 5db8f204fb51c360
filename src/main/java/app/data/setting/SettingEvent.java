package app.data.setting;

/**
 * Posted when a setting that guards the screens (the password lock) changes; carries nothing.
 */
public class SettingEvent {}
