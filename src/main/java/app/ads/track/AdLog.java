/*
 * Debug logging that writes through android.util.Log only when debugEnabled is true. Each line is
 * tagged "NativeAdLib <classname>" and starts with the thread name and the caller's file, line and
 * method, for example "main (Foo.java:42).load: msg".
 */
package app.ads.track;

import android.util.Log;

import app.ads.config.DebugConfig;

public class AdLog {

  /**
   * A mutable static, seeded from DebugConfig.DEBUG, that can be switched off at runtime.
   */
  public static boolean debugEnabled = DebugConfig.DEBUG;

  public static void error(String classname, Object msg) {
    println(Log.ERROR, "NativeAdLib " + classname, msg.toString());
  }

  public static void debug(String classname, Object msg) {
    println(Log.DEBUG, "NativeAdLib " + classname, msg.toString());
  }

  public static void info(String classname, Object msg) {
    println(Log.INFO, "NativeAdLib " + classname, msg.toString());
  }

  public static String getCallerLocation() {
    Exception ex = new Exception();
    StackTraceElement[] elements = ex.getStackTrace();
    // Frame 0 is this method, 1 is println and 2 is error, debug or info, so 3 is their caller.
    // Calling println directly reports the frame one level further out.
    StackTraceElement element = elements[3];
    StringBuffer sb = new StringBuffer();
    sb.append("(").append(element.getFileName()).append(":")
        .append(element.getLineNumber()).append(").")
        .append(element.getMethodName()).append(":");
    return sb.toString();
  }

  public static void println(int priority, String classname, String msg) {
    if (!debugEnabled) {
      return;
    }
    String curThreadName = Thread.currentThread().getName();
    Log.println(priority, classname, curThreadName + " " + getCallerLocation() + " " + msg);
  }
}
