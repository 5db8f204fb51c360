package app.core;

public class MessageUtil {
}
