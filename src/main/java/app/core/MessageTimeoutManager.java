package app.core;

public class MessageTimeoutManager {
}
