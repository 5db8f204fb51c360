package app.task;

import app.core.ContactDataMgr;

import java.util.ArrayList;

import me.elrania.app.im.datatype.DTUpdateSocialContactsCmd;
import me.elrania.app.im.task.DTTask;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.datatype.DTSocialContactElement;

/**
 * Uploads the next batch (up to 30) of Facebook contacts not yet uploaded, so the server can tell
 * which of them use the app. The reply is handled by ContactManager.handleFacebookContactsResponse,
 * which marks the batch uploaded and queues a new task for the next batch.
 */
public class UpdateFacebookContactsTask extends DTTask {

    public UpdateFacebookContactsTask() {
        setTaskType(TaskType.UPDATE_FACEBOOKCONTACT);
    }

    @Override
    public boolean resetElapsedTime() {
        if (!canStart()) {
            return false;
        }
        ArrayList<DTSocialContactElement> queue = ContactDataMgr.getInstance().getSocialUploadQueue();
        if (queue == null || queue.isEmpty()) {
            TZLog.d("UpdateFacebookContactsTask", "nothing to upload");
            // Nothing to send: the task is finished without a request.
            setState(TaskState.DONE);
            return true;
        }
        super.resetElapsedTime();
        TZLog.d("UpdateFacebookContactsTask", "upload facebook contacts size=" + queue.size());
        DTUpdateSocialContactsCmd cmd = new DTUpdateSocialContactsCmd();
        cmd.AddRequest = queue;
        // The task id rides on the command as its cookie.
        cmd.setCommandCookie(getTaskId());
        TpClient.getInstance().updateSocialContacts(cmd);
        setState(TaskState.START);
        return true;
    }
}
