package app.core;

public interface VoiceCallListener {
}
