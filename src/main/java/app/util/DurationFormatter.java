/*
 * Formats milliseconds as minutes and seconds.
 */
package app.util;

import java.util.Locale;

public class DurationFormatter {

    public static String formatDuration(int millis){
        // Rounds to whole seconds and drops hours: 61,500 ms gives "1'2''" and 3,661,000 ms gives
        // "1'1''".
        int second = (int) Math.round(((double)millis)/1000);
        int totalMinute = second / 60;
        second = second % 60;
        int minute = totalMinute % 60;
        if(minute == 0) {
            return String.format(Locale.US, "%d''", second);
        } else {
            return String.format(Locale.US, "%d'%d''", minute, second);
        }
    }
}
