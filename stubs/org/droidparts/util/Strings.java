// Stand-in for DroidParts' Strings: hands on to android.text.TextUtils.
package org.droidparts.util;

import android.text.TextUtils;

public final class Strings {
    private Strings() {
    }

    public static boolean isEmpty(CharSequence str) {
        return TextUtils.isEmpty(str);
    }
}
