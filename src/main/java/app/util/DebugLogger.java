/*
 * Guards debug logging: each method checks TZLog.isDbg() and only then forwards the name and value
 * to a matching method of app.util2.DebugLogger. Any Throwable from the check or the forward is
 * printed and swallowed, so a logging failure never reaches the caller.
 */
package app.util;

import me.syvovik.app.im.log.TZLog;

public class DebugLogger {

    public static void logBoolean(String name, boolean value) {
        try {
            if (TZLog.isDbg()) {
                app.util2.DebugLogger.logBooleanFlag(name, value);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void logObject(String name, Object value) {
        try {
            if (TZLog.isDbg()) {
                app.util2.DebugLogger.logObjectValue(name, value);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void logValue(String name, Object value) {
        try {
            if (TZLog.isDbg()) {
                app.util2.DebugLogger.logObjectDetail(name, value);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Alias of logFlag, so both end in logBooleanDetail, not logBooleanFlag, which logBoolean
     * uses.
     */
    public static void log(String message, boolean value) {
        logFlag(message, value);
    }

    public static void logFlag(String name, boolean value) {
        try {
            if (TZLog.isDbg()) {
                app.util2.DebugLogger.logBooleanDetail(name, value);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
