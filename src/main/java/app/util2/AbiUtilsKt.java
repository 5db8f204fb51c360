/*
 * Reports whether the process is 32-bit by API level: below 21 it is always true, from 23 it asks
 * Process.is64Bit, and on 21 and 22 it checks whether the device lists any supported 64-bit ABI.
 */
package app.util2;

import android.os.Build;

public final class AbiUtilsKt {
    public static final boolean is32BitDevice() {
        if (Build.VERSION.SDK_INT < 21) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= 23) {
            return !android.os.Process.is64Bit();
        }
        String[] strArr = Build.SUPPORTED_64_BIT_ABIS;
        return strArr.length == 0;
    }

    public static final boolean is64BitDevice() {
        return !is32BitDevice();
    }
}
