package app.util;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A worker thread that runs the tasks handed to it one after another, in the order they came.
 * The app shares one (getInstance), started by DTApplication; a class may also run its own.
 * A task handed over before the thread runs starts it.
 */
public class TaskExecutor extends HandlerThread {
    private static TaskExecutor instance;

    private Handler handler;

    public TaskExecutor() {
        super("TaskExecutor");
    }

    public static synchronized TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor();
        }
        return instance;
    }

    /** Starting a thread that already runs does nothing. */
    @Override
    public synchronized void start() {
        if (getState() == State.NEW) {
            super.start();
        }
    }

    private synchronized Handler handler() {
        if (handler == null) {
            start();
            handler = new Handler(getLooper());
        }
        return handler;
    }

    public void execute(Runnable task) {
        handler().post(task);
    }

    public void post(Runnable task) {
        handler().post(task);
    }

    public void executeDelayed(Runnable task, long delayMillis) {
        handler().postDelayed(task, delayMillis);
    }

    public void postDelayed(Runnable task, long delayMillis) {
        handler().postDelayed(task, delayMillis);
    }
}
