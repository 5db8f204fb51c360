/*
 * Orders call recordings newest first: createTime is read as seconds, scaled to milliseconds for a
 * Date, and rhs is compared against lhs so later times sort earlier.
 */
package app.call.recording;

import app.util.TimeUtils;

import java.util.Comparator;
import java.util.Date;

import me.elrania.app.im.call.recording.CallRecordingItem;

public class CallRecordingTimeComparator implements Comparator<CallRecordingItem> {
    @Override
    public int compare(CallRecordingItem lhs, CallRecordingItem rhs) {

        Date date1 = TimeUtils.toDate((long) (lhs.createTime * 1000.0));
        Date date2 = TimeUtils.toDate((long) (rhs.createTime * 1000.0));
        // Equal times compare as 0.
        return date2.compareTo(date1);

    }
}
