package app.data.setting;

/**
 * Posted when the stored conference list changes; listeners redraw from the store.
 */
public class ConferenceListUpdateEvent {}
