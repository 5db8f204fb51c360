package app.data.setting;

/**
 * Posted on the EventBus when a setting that changes how the message list looks was changed (for
 * example the ad placement in the list). The message list rebuilds its rows when it arrives.
 */
public class SettingChangeEvent {
}
