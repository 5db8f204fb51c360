package app.task;

import me.elrania.app.im.task.DTTask;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.datatype.DTGetFavoriteUserListCmd;
import me.syvovik.app.im.log.TZLog;

/**
 * Asks the server for the user's favorite list. The answer reaches
 * FavoriteManager.onGetFavoriteUserListResponse, which replaces the stored favorites.
 */
public class GetFavoriteUserListTask extends DTTask {

    public GetFavoriteUserListTask() {
        setTaskType(TaskType.GET_FAVORITE_USER_LIST);
        setExecuteMode(TaskExecuteMode.SERIAL);
    }

    @Override
    public boolean resetElapsedTime() {
        TZLog.d("GetFavoriteUserListTask", "start");
        if (!canStart()) {
            return false;
        }
        super.resetElapsedTime();
        DTGetFavoriteUserListCmd cmd = new DTGetFavoriteUserListCmd();
        cmd.setCommandCookie(getTaskId());
        TpClient.getInstance().GetFavoriteUserList(cmd);
        setState(TaskState.START);
        return true;
    }
}
