package app.data.setting;

/**
 * Posted when a voice message recording starts.
 */
public class RecordStartEvent {}
