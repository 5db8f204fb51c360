/*
 * Sends the profile held by MyProfileManager to the server as a concurrent DTTask. It tags the
 * command with the task id as its cookie and marks the task started once the send is issued.
 */
package app.task;

import app.core.MyProfileManager;

import me.elrania.app.im.datatype.DTUploadMyProfileCmd;
import me.elrania.app.im.task.DTTask;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.log.TZLog;

/**
 * Uploads the local profile to the server.
 */
public class UploadMyProfileTask extends DTTask {
    /**
     * Marks the task as a profile upload that may run alongside other tasks.
     */
    public UploadMyProfileTask() {
        setTaskType(TaskType.UPLOAD_MYPROFILE);
        setExecuteMode(TaskExecuteMode.CONCURRENT);
    }
    @Override
    public boolean resetElapsedTime() {
        TZLog.d("UploadMyProfileTask", "UploadMyProfileTask start");
        // When canStart is false, nothing is sent and false is returned. Otherwise the elapsed
        // time is reset before sending.
        if (canStart()) {
            super.resetElapsedTime();
            DTUploadMyProfileCmd commond = new DTUploadMyProfileCmd();
            commond.myProfile = MyProfileManager.getMyProfile();
            commond.setCommandCookie(getTaskId());
            TpClient.getInstance().uploadMyProfile(commond);
            setState(TaskState.START);
            return true;
        }
        return false;
    }
}
