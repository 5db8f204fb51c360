package me.elrania.app.im.log;

import me.syvovik.app.im.log.TZLog;

/**
 * The older name of the app's logger, still used by a few classes; each call goes to TZLog.
 */
public class DTLog {
    public static void d(String tag, String msg) {
        TZLog.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        TZLog.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        TZLog.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        TZLog.e(tag, msg);
    }
}
