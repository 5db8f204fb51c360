/*
 * Four static methods, each taking a name with a boolean or Object value; no argument is ever
 * read, and the isDbg result is discarded, so callers get no output.
 */
package app.util2;

import me.syvovik.app.im.log.TZLog;

// Each method only queries the debug flag; nothing is logged.
public class DebugLogger {
    public static void logBooleanFlag(String flagName, boolean flagValue) {
        TZLog.isDbg();
    }

    public static void logObjectValue(String objectKey, Object objectValue) {
        TZLog.isDbg();
    }

    public static void logObjectDetail(String objectKey, Object objectValue) {
        TZLog.isDbg();
    }

    public static void logBooleanDetail(String flagName, boolean flagValue) {
        TZLog.isDbg();
    }
}
