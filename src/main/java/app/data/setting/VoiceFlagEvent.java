package app.data.setting;

public class VoiceFlagEvent {
}
