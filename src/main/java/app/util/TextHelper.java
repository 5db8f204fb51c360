package app.util;

public class TextHelper {

    public static String normalize(String text) {
        // Always returns null whatever the input, so callers must handle null.
        return null;
    }
}
