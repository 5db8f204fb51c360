package me.elrania.app.im.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A Handler-based timer. After start (or startTimer) it calls its listener's onTimer once the
 * interval has passed, and again every interval while it repeats, until stop (stopTimer, cancel).
 * The listener runs on the looper of the thread that created the timer, or the main looper when
 * that thread has none. Starting a running timer starts its interval over.
 */
public class DTTimer {

    public interface OnTimerListener {
        void onTimer(DTTimer timer);
    }

    /** Same callback as OnTimerListener, under the name some callers use. */
    public interface Listener extends OnTimerListener {
    }

    /** Same callback as OnTimerListener, under the name some callers use. */
    public interface DTTimerListener extends OnTimerListener {
    }

    /** Same callback as OnTimerListener, under the name some callers use. */
    public interface TimerListener extends OnTimerListener {
    }

    private final long interval;
    private final boolean repeat;
    private final OnTimerListener listener;
    private final Handler handler;
    private boolean running;
    private long nextFireTime;
    /** uptime when start was last called */
    private long startTime;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            if (repeat) {
                nextFireTime = SystemClock.uptimeMillis() + interval;
                handler.postAtTime(this, nextFireTime);
            } else {
                running = false;
            }
            if (listener != null) {
                listener.onTimer(DTTimer.this);
            }
        }
    };

    public DTTimer(long interval, boolean repeat, OnTimerListener listener) {
        this.interval = Math.max(0, interval);
        this.repeat = repeat;
        this.listener = listener;
        Looper looper = Looper.myLooper();
        this.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public void start() {
        handler.removeCallbacks(tick);
        running = true;
        startTime = SystemClock.uptimeMillis();
        nextFireTime = startTime + interval;
        handler.postAtTime(tick, nextFireTime);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    public void startTimer() {
        start();
    }

    public void stopTimer() {
        stop();
    }

    public void cancel() {
        stop();
    }


    /** Whole seconds left until the timer next fires; 0 when it is not running. */
    public long getRemainingTime() {
        if (!running) {
            return 0;
        }
        long left = nextFireTime - SystemClock.uptimeMillis();
        return left <= 0 ? 0 : left / 1000;
    }

    /** Whole seconds since start; 0 before the first start. */
    public long getElapsedSeconds() {
        return startTime == 0 ? 0 : (SystemClock.uptimeMillis() - startTime) / 1000;
    }

    /** The same, in seconds. */
    public long getElapsedTime() {
        return getElapsedSeconds();
    }

    public boolean isRunning() {
        return running;
    }
}
