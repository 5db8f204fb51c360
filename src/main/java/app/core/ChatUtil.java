package app.core;

public class ChatUtil {
}
