/*
 * Two public, non-final integer codes: 100 and 101.
 */
package i.a.a.a.webmessage;

public class WebNotificationCodes {
    public static int CODE_FIRST = 100;
    public static int CODE_SECOND = 101;
}
