package app.util;

import android.os.Build;

public final class PendingIntentFlags {

    /**
     * Returns FLAG_IMMUTABLE on API 23 and later, else no flag.
     */
    public static final int getImmutableFlag() {
        int imutableVP = 0;
        if (Build.VERSION.SDK_INT >= 23) {
            // 67108864 is 0x04000000, FLAG_IMMUTABLE. Below API 23 no flag is added.
            imutableVP = 67108864;
        }
        return imutableVP;
    }

    /**
     * Returns FLAG_CANCEL_CURRENT, together with FLAG_IMMUTABLE on API 23 and later.
     */
    public static final int getMutableFlagCompat() {
        int mutableVP = 268435456;
        if (Build.VERSION.SDK_INT >= 23) {
            // 0x10000000 | 0x04000000 = 0x14000000 = 335544320.
            mutableVP = 335544320;
        }
        return mutableVP;
    }

    /**
     * Returns FLAG_UPDATE_CURRENT, together with FLAG_IMMUTABLE on API 23 and later.
     */
    public static final int getMutableFlag() {
        int mutableVP = 134217728;
        if (Build.VERSION.SDK_INT >= 23) {
            // 0x08000000 | 0x04000000 = 0x0C000000 = 201326592.
            mutableVP = 201326592;
        }
        return mutableVP;
    }
}
