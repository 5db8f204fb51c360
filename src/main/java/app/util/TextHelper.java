package app.util;

public class TextHelper {

    public static String normalize(String text) {
        // Always returns null whatever the input, so callers must handle null.
        return null;
    }

    /** True when the text holds something to show: not null and not blank. */
    public static boolean matches(String text) {
        return text != null && text.trim().length() > 0;
    }
}
