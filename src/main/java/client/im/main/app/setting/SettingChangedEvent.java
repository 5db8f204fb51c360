package client.im.main.app.setting;

public class SettingChangedEvent {
}
