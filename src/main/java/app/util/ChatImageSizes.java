package app.util;

public class ChatImageSizes {
}
