package app.data.setting;

/**
 * Posted when the call recording list has been reloaded; listeners re-read the list.
 */
public class CallRecordingListUpdatedEvent {}
