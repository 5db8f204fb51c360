package app.data.setting;

/**
 * Payload-free event; listeners identify it purely by class.
 */
public class RecordingUpdateEvent {}
