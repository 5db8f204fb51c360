/*
 * Names a video file after the current local time as VID_ plus yyyyMMdd_HHmmss plus .mp4, so calls
 * within the same second give the same name.
 */
package app.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoFileNamer {
    public static String createVideoFileName() {
        Date now = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("'VID'_yyyyMMdd_HHmmss");
        String time = sdf.format(now);
        String fileName = time + ".mp4";
        return fileName;
    }
}
