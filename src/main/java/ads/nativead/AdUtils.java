/*
 * Maps call-to-action text to a flag: 1 when TextHelper.matches accepts it, otherwise 0.
 */
package ads.nativead;

import app.util.TextHelper;

public class AdUtils {

    public static int toFlag(String ctaText) {
        return TextHelper.matches(ctaText) ? 1 : 0;
    }
}
