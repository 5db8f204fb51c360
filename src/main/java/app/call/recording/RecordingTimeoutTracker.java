/*
 * Keeps one one-shot timer per recording key in a static, unsynchronized HashMap shared by
 * startTimeout, cancelTimeout and the timer callback. If a timer fires before cancelTimeout
 * removes it, the callback drops the map entry, marks the matching item from CallRecordingDataMgr
 * as timed out, and sends a CALL_RECORDING_TIMEOUT broadcast carrying its recordingId. A key with
 * no item in the manager only gets a log line.
 */
package app.call.recording;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import me.elrania.app.im.call.recording.CallRecordingItem;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.util.DTTimer;
import me.syvovik.app.im.log.TZLog;

import app.util.BroadcastActions;

public class RecordingTimeoutTracker {
    /**
     * 3 * 60 * 1000 = 180000 ms. The field is public and not final, and it is read each time a
     * timer is created, so a change affects only timers started afterwards.
     */
    public static long TIMEOUT_MS = 3 * 60 * 1000L;

    public static Map<String, DTTimer> timers = new HashMap<String, DTTimer>();

    /**
     * Starting again for the same key stops the earlier timer and replaces the map entry.
     */
    public static void startTimeout(final String key) {
        DTTimer previous = timers.get(key);
        if (previous != null) {
            previous.stop();
        }
        DTTimer timer = new DTTimer(TIMEOUT_MS, false, new DTTimer.OnTimerListener() {
            @Override
            public void onTimer(DTTimer timer) {
                timer.stop();
                // Removing the entry when the timer fires makes a later cancelTimeout for this key
                // only log.
                getTimers().remove(key);

                CallRecordingItem item = CallRecordingDataMgr.getInstance().getItemById(key);
                if (item != null) {
                    TZLog.d("TimeOut", "AddTimeOutList...key=" + key);
                    item.setProcessingTimeOut(true);
                    Intent it = new Intent(BroadcastActions.CALL_RECORDING_TIMEOUT);
                    it.putExtra("ItemId", item.recordingId);
                    DTApplication.getInstance().sendBroadcast(it);
                } else {
                    TZLog.d("TimeOut", "AddTimeOutList...item == null...key=" + key);
                }
            }
        });
        timer.start();
        timers.put(key, timer);
        TZLog.d("TimeOut", "AddTimeOutList...key=" + key);
    }

    /**
     * An unknown key causes no error: get returns null, remove does nothing and the call is only
     * logged.
     */
    public static void cancelTimeout(final String key) {
        if (timers.get(key) != null) {
            timers.get(key).stop();
        }
        timers.remove(key);
        TZLog.d("TimeOut", "RemoveTimeOutList...key=" + key);
    }

    /**
     * Returns the live map rather than a copy, as a raw Map type.
     */
    public static Map getTimers() {
        return timers;
    }
}
