package app.util;

import alarm.AlarmDelegate;

import me.syvovik.app.im.log.TZLog;

/**
 * Work done once per process start, right after the native client has loaded: the stored clock
 * state is refreshed, so time-based checks that follow start from the current time.
 */
public class StartupTasks {

    public static boolean done = false;

    public static void run() {
        if (done) {
            return;
        }
        done = true;
        TZLog.i("StartupTasks", "run");
        AlarmDelegate.getInstance().refresh();
    }
}
