package app.core;

public interface ChatEventListener {
}
