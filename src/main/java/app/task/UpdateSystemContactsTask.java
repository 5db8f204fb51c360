package app.task;

import java.util.ArrayList;

import me.elrania.app.im.datatype.DTUpdateSystemContactsCmd;
import me.elrania.app.im.task.DTTask;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.datatype.DTSystemContactElement;
import me.syvovik.app.im.log.TZLog;

/**
 * Uploads a batch of phone book contacts to the server, which answers which of them are app users,
 * and/or removes app users that are no longer in the phone book. The response carries the task id
 * as its cookie; ContactManager completes the task with it.
 *
 * The number of tasks sent and not yet done is counted, so the upload timer can keep at most a few
 * batches in flight.
 */
public class UpdateSystemContactsTask extends DTTask {
    private static int updateCount = 0;

    public ArrayList<DTSystemContactElement> contacts;
    public ArrayList<Long> deletedUserIds;
    public boolean counted = false;

    public UpdateSystemContactsTask(ArrayList<DTSystemContactElement> contacts, ArrayList<Long> deletedUserIds) {
        this.contacts = contacts;
        this.deletedUserIds = deletedUserIds;
        setTaskType(TaskType.UPDATE_SYSTEMCONTACT);
        setExecuteMode(TaskExecuteMode.SERIAL);
    }

    public static synchronized int getUpdateCount() {
        return updateCount;
    }

    private static synchronized void changeUpdateCount(int delta) {
        updateCount += delta;
        if (updateCount < 0) {
            updateCount = 0;
        }
    }

    @Override
    public boolean resetElapsedTime() {
        TZLog.d("UpdateSystemContactsTask", "start contacts = " + (contacts == null ? 0 : contacts.size())
                + " deleted users = " + (deletedUserIds == null ? 0 : deletedUserIds.size()));
        if (!canStart()) {
            return false;
        }
        super.resetElapsedTime();
        DTUpdateSystemContactsCmd cmd = new DTUpdateSystemContactsCmd();
        cmd.setCommandCookie(getTaskId());
        cmd.AddRequest = contacts != null ? contacts : new ArrayList<DTSystemContactElement>();
        cmd.DeleteRequest = deletedUserIds != null ? deletedUserIds : new ArrayList<Long>();
        TpClient.getInstance().updateSystemContacts(cmd);
        setState(TaskState.START);
        if (!counted) {
            counted = true;
            changeUpdateCount(1);
        }
        return true;
    }

    @Override
    public boolean onTaskDone(boolean isSuccessful) {
        boolean retry = super.onTaskDone(isSuccessful);
        if (!retry && counted) {
            counted = false;
            changeUpdateCount(-1);
        }
        return retry;
    }
}
