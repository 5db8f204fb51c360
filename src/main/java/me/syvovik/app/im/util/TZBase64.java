package me.syvovik.app.im.util;

import android.util.Base64;

/**
 * Base64 for the bytes the app sends in text fields (flags as android.util.Base64 takes them).
 */
public class TZBase64 {

    public static String encode(byte[] data, int flags) {
        return data == null ? null : Base64.encodeToString(data, flags);
    }

    public static byte[] decode(String text, int flags) {
        return text == null ? null : Base64.decode(text, flags);
    }
}
