// Stand-in for DroidParts' L logger: hands on to android.util.Log.
package org.droidparts.util;

import android.util.Log;

public final class L {
    private static final String TAG = "DroidParts";

    private L() {
    }

    public static void d(Object obj) {
        Log.d(TAG, String.valueOf(obj));
    }

    public static void w(Object obj) {
        if (obj instanceof Throwable) {
            Log.w(TAG, (Throwable) obj);
        } else {
            Log.w(TAG, String.valueOf(obj));
        }
    }
}
