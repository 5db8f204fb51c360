package app.task;

import me.elrania.app.im.task.DTTask;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.datatype.DTAddFavoriteUserCmd;
import me.syvovik.app.im.log.TZLog;

/**
 * Tells the server that an app user became a favorite. The server's answer carries the task id as
 * its cookie, so the task manager can finish this task.
 */
public class AddFavoriteUserTask extends DTTask {
    public long userId;

    public AddFavoriteUserTask(long userId) {
        this.userId = userId;
        setTaskType(TaskType.ADD_FAVORITE_USER);
        setExecuteMode(TaskExecuteMode.CONCURRENT);
    }

    @Override
    public boolean resetElapsedTime() {
        TZLog.d("AddFavoriteUserTask", "start userId = " + userId);
        if (!canStart()) {
            return false;
        }
        super.resetElapsedTime();
        DTAddFavoriteUserCmd cmd = new DTAddFavoriteUserCmd();
        cmd.setCommandCookie(getTaskId());
        cmd.userId = userId;
        TpClient.getInstance().AddFavoriteDTUser(cmd);
        setState(TaskState.START);
        return true;
    }
}
