package app.ads.track;

import java.util.Locale;

/**
 * Reads the call-to-action text of a native ad.
 */
public class TextHelper {

    /**
     * True when the text asks to install or download an app, e.g. "Install Now".
     */
    public static boolean matches(String ctaText) {
        if (ctaText == null) {
            return false;
        }
        String text = ctaText.toLowerCase(Locale.US);
        return text.contains("install") || text.contains("download");
    }
}
