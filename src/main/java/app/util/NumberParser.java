package app.util;

/**
 * Numbers read from text that may be missing or malformed, as 0 in that case.
 */
public class NumberParser {

    public static int parseIntSafely(String text) {
        if (text == null) {
            return 0;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static float parseFloatSafely(String text) {
        if (text == null) {
            return 0f;
        }
        try {
            return Float.parseFloat(text.trim());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }
}
