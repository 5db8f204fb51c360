// Stand-in for the NativeX SDK's Log: hands on to android.util.Log.
package com.nativex.common;

public class Log {
    private static final String TAG = "NativeX";

    public static void d(String message) {
        android.util.Log.d(TAG, String.valueOf(message));
    }
}
