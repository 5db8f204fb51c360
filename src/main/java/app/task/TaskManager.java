package app.task;

import android.os.Handler;
import android.os.Looper;

import app.headimg.DownloadHeadImgTask;

import java.util.ArrayList;

import me.elrania.app.im.task.DTTask;
import me.syvovik.app.im.log.TZLog;

/**
 * Queue of DTTasks that send commands to the service. A task is started through its
 * resetElapsedTime(), which sends its command with the task id as the command cookie and moves it
 * to START; a task that cannot start yet (not logged in) stays INIT and is tried again on the next
 * tick. SERIAL tasks run one at a time in the order added, CONCURRENT tasks start at once. The
 * response handler finishes the task by its cookie (finishCommand and its other names); a started
 * task that gets no answer within its timeout counts as failed. A failed task is retried while
 * onTaskDone asks for it, otherwise it leaves the queue.
 */
public class TaskManager {
    public static final String TAG = "TaskManager";
    /**
     * Started tasks age by this much on each tick.
     */
    public static final long TICK_INTERVAL = 1000L;

    public final ArrayList<DTTask> tasks = new ArrayList<DTTask>();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public boolean ticking = false;

    public final Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            onTick();
        }
    };

    public TaskManager() {
    }

    public void addTask(DTTask task) {
        if (task == null) {
            return;
        }
        synchronized (tasks) {
            if (tasks.contains(task)) {
                return;
            }
            TZLog.d(TAG, "addTask type=" + task.getTaskType() + " taskId=" + task.getTaskId());
            tasks.add(task);
        }
        runPendingTasks();
    }

    public void submitTask(DTTask task) {
        addTask(task);
    }

    public void sendRequest(DTTask task) {
        addTask(task);
    }

    public void enqueue(DTTask task) {
        addTask(task);
    }

    public void execute(DTTask task) {
        addTask(task);
    }

    public void postCommand(DTTask task) {
        addTask(task);
    }

    /**
     * The queued task of the given type that works on the given user or group id, or null. The id
     * is the one the task was built for, or the one stored as its extra data.
     */
    public DTTask findTask(long id, DTTask.TaskType type) {
        synchronized (tasks) {
            for (DTTask task : tasks) {
                if (task.getTaskType() != type) {
                    continue;
                }
                if (task instanceof DownloadHeadImgTask && ((DownloadHeadImgTask) task).userId == id) {
                    return task;
                }
                Object extra = task.getExtraData();
                if (extra instanceof Number && ((Number) extra).longValue() == id) {
                    return task;
                }
            }
        }
        return null;
    }

    public DTTask findTaskByCookie(int cookie) {
        synchronized (tasks) {
            for (DTTask task : tasks) {
                if (task.getTaskId() == cookie) {
                    return task;
                }
            }
        }
        return null;
    }

    /**
     * Called with the cookie of a response. An unknown cookie is ignored.
     */
    public void finishCommand(int cookie, boolean isSuccessful) {
        DTTask task = findTaskByCookie(cookie);
        if (task == null) {
            TZLog.d(TAG, "finishCommand no task for cookie " + cookie);
            return;
        }
        onTaskFinished(task, isSuccessful);
        runPendingTasks();
    }

    public void completeTask(int cookie, boolean isSuccessful) {
        finishCommand(cookie, isSuccessful);
    }

    public void onCommandResponse(int cookie, boolean isSuccessful) {
        finishCommand(cookie, isSuccessful);
    }

    public void markCookieHandled(int cookie, boolean isSuccessful) {
        finishCommand(cookie, isSuccessful);
    }

    public void cancelAll() {
        synchronized (tasks) {
            for (DTTask task : tasks) {
                task.setState(DTTask.TaskState.CANCEL);
            }
            tasks.clear();
        }
    }

    public int getTaskCount() {
        synchronized (tasks) {
            return tasks.size();
        }
    }

    public final void onTaskFinished(DTTask task, boolean isSuccessful) {
        boolean retry = task.onTaskDone(isSuccessful);
        synchronized (tasks) {
            if (retry) {
                // onTaskDone leaves the task DONE; back to INIT so it can start again.
                task.setState(DTTask.TaskState.INIT);
            } else {
                tasks.remove(task);
            }
        }
    }

    /**
     * Starts every task that may start now and keeps the tick running while tasks remain.
     */
    public final void runPendingTasks() {
        ArrayList<DTTask> toStart = new ArrayList<DTTask>();
        synchronized (tasks) {
            boolean serialRunning = false;
            for (DTTask task : tasks) {
                if (task.getExecuteMode() == DTTask.TaskExecuteMode.SERIAL
                        && task.getState() == DTTask.TaskState.START) {
                    serialRunning = true;
                }
            }
            for (DTTask task : tasks) {
                if (task.getState() != DTTask.TaskState.INIT) {
                    continue;
                }
                if (task.getExecuteMode() == DTTask.TaskExecuteMode.SERIAL) {
                    if (serialRunning) {
                        continue;
                    }
                    serialRunning = true;
                }
                toStart.add(task);
            }
        }
        for (DTTask task : toStart) {
            boolean started = task.resetElapsedTime();
            TZLog.d(TAG, "start task type=" + task.getTaskType() + " taskId=" + task.getTaskId() + " started=" + started);
        }
        synchronized (tasks) {
            // A task may finish inside its own start, for example when it has nothing to send.
            for (int i = tasks.size() - 1; i >= 0; i--) {
                DTTask.TaskState state = tasks.get(i).getState();
                if (state == DTTask.TaskState.DONE || state == DTTask.TaskState.CANCEL) {
                    tasks.remove(i);
                }
            }
            if (!tasks.isEmpty() && !ticking) {
                ticking = true;
                handler.postDelayed(tickTask, TICK_INTERVAL);
            }
        }
    }

    public final void onTick() {
        ArrayList<DTTask> timedOut = new ArrayList<DTTask>();
        synchronized (tasks) {
            ticking = false;
            for (DTTask task : tasks) {
                if (task.getState() == DTTask.TaskState.START) {
                    task.addElapsedTime(TICK_INTERVAL);
                    if (task.getElapsedTime() >= task.getTimeout()) {
                        timedOut.add(task);
                    }
                }
            }
        }
        for (DTTask task : timedOut) {
            TZLog.i(TAG, "task timeout type=" + task.getTaskType() + " taskId=" + task.getTaskId());
            onTaskFinished(task, false);
        }
        runPendingTasks();
    }
}
