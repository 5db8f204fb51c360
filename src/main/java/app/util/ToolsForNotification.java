package app.util;

public class ToolsForNotification {
}
