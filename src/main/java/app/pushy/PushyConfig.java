/*
 * Returns a shared static value from each instance; the context argument goes unused.
 */
package app.pushy;

import android.content.Context;

public class PushyConfig {
    public static String value;

    public PushyConfig(Context context) {
    }

    public String getValue() {
        return value;
    }
}
