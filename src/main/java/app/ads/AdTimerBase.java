/*
 * Base for timed ads: it owns one DTTimer that reports back to this object, and subclasses supply
 * the view, the ready and loaded checks and optional lifecycle hooks. startTimer builds the timer
 * lazily from interval, setInterval rebuilds an existing one, and running records whether it
 * should be ticking.
 */
package app.ads;

import android.view.View;

import me.elrania.app.im.util.DTTimer;

public abstract class AdTimerBase implements DTTimer.OnTimerListener {
    public DTTimer timer;

    public int type;
    public int priority;
    public long interval;
    public boolean running = false;

    public int getType() {
        return type;
    }

    public int getPriority() {
        return priority;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    // Replaces an existing timer with one using the new interval, restarting it if it was running
    public void setInterval(long interval) {
        // With no timer yet, only the field changes, and the next startTimer builds a timer from
        // it. A value of zero or less leaves any existing timer untouched.
        this.interval = interval;

        if(interval > 0) {
            if (timer != null) {
                timer.stop();
                timer = new DTTimer(interval, true, this);
                if (running) {
                    timer.stop();
                    timer.start();
                }
            }
        }
    }

    public void startTimer() {
        if(interval > 0) {
            if (timer == null) {
                timer = new DTTimer(interval, true, this);
            }

            timer.stop();
            timer.start();

            running = true;
        }
    }

    public void stopTimer() {
        if(timer != null) {
            timer.stop();
        }

        running = false;
    }

    public abstract View getView();

    public abstract boolean isReady();

    public abstract boolean isLoaded();

    public boolean isExpired() {
        return false;
    }

    public void onAdReady() {

    }

    public void onAdShown() {

    }

    public void onAdClosed() {

    }
}
