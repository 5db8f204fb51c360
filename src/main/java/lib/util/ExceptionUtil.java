package lib.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Turns exceptions into text for the log.
 */
public class ExceptionUtil {

    /** The full stack trace, as printStackTrace would print it. */
    public static String getStackTrace(Throwable e) {
        if (e == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    public static String getStackTraceString(Throwable e) {
        return getStackTrace(e);
    }

    /** The exception's class and message followed by its stack trace. */
    public static String describe(Throwable e) {
        if (e == null) {
            return "null";
        }
        return e.getClass().getName() + ": " + e.getMessage() + "\n" + getStackTrace(e);
    }
}
