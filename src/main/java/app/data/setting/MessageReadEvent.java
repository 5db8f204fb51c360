package app.data.setting;

public class MessageReadEvent {
}
