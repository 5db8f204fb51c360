package app.util;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A thread of its own that runs the tasks posted to it in order (e.g. the DTMF tones).
 */
public class ConfigLoader extends HandlerThread {
    private Handler handler;

    public ConfigLoader() {
        super("ConfigLoader");
    }

    /** Starting a thread that already runs does nothing. */
    @Override
    public synchronized void start() {
        if (getState() == State.NEW) {
            super.start();
        }
    }

    public synchronized void post(Runnable task) {
        if (handler == null) {
            start();
            handler = new Handler(getLooper());
        }
        handler.post(task);
    }
}
