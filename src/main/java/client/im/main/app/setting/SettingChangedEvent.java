package client.im.main.app.setting;

/**
 * Posted on the EventBus when a setting changed behind the screen's back (for example the VPN
 * state VPNChecker watches), so open settings screens reload what they show; carries nothing.
 */
public class SettingChangedEvent {
}
