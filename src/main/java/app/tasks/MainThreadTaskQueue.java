/*
 * Collects Runnables from any thread and later posts them to a Handler on the main looper, so they
 * run on the main thread. cacheTask appends while holding the list's lock. flushPendingTasks takes
 * the same lock, posts the pending tasks in insertion order and then clears the list. A task
 * cached while a flush holds the lock waits and is posted by the next flush. Errors in either
 * method are caught and logged, not thrown.
 */
package app.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.syvovik.app.im.log.TZLog;

public class MainThreadTaskQueue {
    public static String LOG_TAG = "b";
    public Handler mainHandler;
    public List<Runnable> pendingTasks = new ArrayList<Runnable>();

    public MainThreadTaskQueue() {
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    public void flushPendingTasks() {
        try {
            synchronized (this.pendingTasks) {
                if (!this.pendingTasks.isEmpty()) {
                    Iterator<Runnable> it = this.pendingTasks.iterator();
                    while (it.hasNext()) {
                        this.mainHandler.post(it.next());
                    }
                    int size = this.pendingTasks.size();
                    this.pendingTasks.clear();
                    TZLog.i(LOG_TAG, "task posted, num=" + size);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            TZLog.i(LOG_TAG, "task posted error:" + e.getMessage());
        }
    }

    public void cacheTask(Runnable runnable) {
        try {
            synchronized (this.pendingTasks) {
                this.pendingTasks.add(runnable);
            }
            TZLog.i(LOG_TAG, "task cached");
        } catch (Throwable e) {
            e.printStackTrace();
            TZLog.i(LOG_TAG, "task cached error:" + e.getMessage());
        }
    }
}
