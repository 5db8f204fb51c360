package app.callhistory.db;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The one thread that writes the app's databases: tasks posted to it run one after another, in
 * the order they were posted, so writes never overlap. DTApplication starts it; a task posted
 * before that starts it.
 */
public class DbWriteThread extends HandlerThread {
    private static DbWriteThread instance;

    private Handler handler;

    private DbWriteThread() {
        super("DbWriteThread");
    }

    public static synchronized DbWriteThread getInstance() {
        if (instance == null) {
            instance = new DbWriteThread();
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

    public void post(Runnable task) {
        handler().post(task);
    }
}
