/*
 * Keeps one shared timer that calls a timeout listener after a given delay while an ad is awaited.
 * Starting a wait first stops any earlier timer, so the field holds at most one started timer.
 * Stopping clears the field.
 */
package app.core;

import android.app.Activity;

import me.elrania.app.im.activity.DTActivity;
import me.elrania.app.im.util.DTTimer;
import me.syvovik.app.im.log.TZLog;

public class AdTimerManager {

    public static final class InstanceHolder {
        public static final AdTimerManager instance = new AdTimerManager();

        public static AdTimerManager getInstance() {
            return instance;
        }
    }

    public static AdTimerManager getInstance() {
        return InstanceHolder.getInstance();
    }

    public AdTimerManager() {

    }

    public DTTimer waitTimer;

    public void startAdWaitTimer(final Activity activity, int timeoutMS, final DTActivity.TimeoutListener timeoutListener) {
        TZLog.d("AdTimerManager", "startAdWaitTimer...");
        stopAdWaitTimer();

        // For an activity that is finishing, no timer is created, so the listener never fires and
        // waitTimer stays null.
        if (!activity.isFinishing()) {
            this.waitTimer = new DTTimer(timeoutMS, false, new DTTimer.OnTimerListener() {
                @Override
                public void onTimer(DTTimer timer) {
                    if (timeoutListener != null) {
                        timeoutListener.onTimeout();
                    }
                }
            });
            this.waitTimer.start();
        }
    }

    public void stopAdWaitTimer() {
        TZLog.d("AdTimerManager", "stopAdWaitTimer...");
        // The null check lets stop be called any number of times, including before any start.
        if (this.waitTimer != null) {
            this.waitTimer.stop();
            this.waitTimer = null;
        }
    }
}
