package app.data.setting;

public class RecordingStatusEvent {
}
