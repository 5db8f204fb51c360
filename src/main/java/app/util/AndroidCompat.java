/*
 * Wraps Android API-level checks so callers can branch on the platform version, and uses the
 * Android 13 check to pick how a broadcast receiver is registered.
 */
package app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Android 版本兼容方法
 */
public final class AndroidCompat {

    /**
     * 是否运行在 Android 10 以及以后的版本
     */
    public static final boolean isAndroid10OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }


    /**
     * 是否运行在 Android 13 以及以后的版本
     */
    public static final boolean isAndroid13OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }


    /**
     * 注册广播
     */
    public static final void registerReceiverCompat(
            Context ctx, BroadcastReceiver receive, IntentFilter filter) {
        // On Android 13 and later the receiver is registered as not exported, so it gets
        // broadcasts only from this app or the system; older platforms use the two-argument form.
        if (AndroidCompat.isAndroid13OrLater()) {
            // RECEIVER_NOT_EXPORTED=4
            ctx.registerReceiver(receive, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ctx.registerReceiver(receive, filter);
        }
    }


}
