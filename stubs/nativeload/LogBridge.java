package nativeload;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the native library loader that the key-value store hands its library names to.
 * The native libraries themselves are not shipped here; their Java faces in stubs/ serve in their
 * place. Each request is written to android.util.Log, and a library is loaded only when one by
 * that name is really on the library path.
 */
public final class LogBridge {
    private static final String TAG = "LogBridge";

    private LogBridge() {
    }

    public static void load(Context context, String libraryName) {
        Log.i(TAG, "load native library " + libraryName + " for " + (context == null ? null : context.getPackageName()));
        try {
            System.loadLibrary(libraryName);
            Log.i(TAG, "loaded " + libraryName);
        } catch (Throwable e) {
            Log.w(TAG, "native library " + libraryName + " is not on the library path; its Java stand-in serves instead (" + e.getMessage() + ")");
        }
    }
}
