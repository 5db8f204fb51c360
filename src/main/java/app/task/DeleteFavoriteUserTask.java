package app.task;

import me.elrania.app.im.task.DTTask;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.datatype.DTDeleteFavoriteUserCmd;
import me.syvovik.app.im.log.TZLog;

/**
 * Tells the server that an app user is no longer a favorite.
 */
public class DeleteFavoriteUserTask extends DTTask {
    public long userId;

    public DeleteFavoriteUserTask(long userId) {
        this.userId = userId;
        setTaskType(TaskType.DETELE_FAVORITE_USER);
        setExecuteMode(TaskExecuteMode.CONCURRENT);
    }

    @Override
    public boolean resetElapsedTime() {
        TZLog.d("DeleteFavoriteUserTask", "start userId = " + userId);
        if (!canStart()) {
            return false;
        }
        super.resetElapsedTime();
        DTDeleteFavoriteUserCmd cmd = new DTDeleteFavoriteUserCmd();
        cmd.setCommandCookie(getTaskId());
        cmd.userId = userId;
        TpClient.getInstance().DeleteFavoriteDTUser(cmd);
        setState(TaskState.START);
        return true;
    }
}
