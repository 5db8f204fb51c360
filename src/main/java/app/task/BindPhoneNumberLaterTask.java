package app.task;

import me.elrania.app.im.datatype.DTActivatePrimaryPhoneNumberWithFacebookOrDevice;
import me.elrania.app.im.task.DTTask;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.log.TZLog;

/**
 * Sends the "bind phone number later" activation once the client is logged in. The reply reaches
 * ActivationManager.onActivatePhoneNumberLater, which finishes this task by its cookie.
 */
public class BindPhoneNumberLaterTask extends DTTask {
    public DTActivatePrimaryPhoneNumberWithFacebookOrDevice cmd;

    public BindPhoneNumberLaterTask(DTActivatePrimaryPhoneNumberWithFacebookOrDevice cmd) {
        this.cmd = cmd;
        setTaskType(TaskType.BIND_PHONE_LATER);
    }

    @Override
    public boolean resetElapsedTime() {
        if (!canStart()) {
            return false;
        }
        super.resetElapsedTime();
        TZLog.d("BindPhoneNumberLaterTask", "bind phone later " + cmd.wholePhoneNumber);
        cmd.setCommandCookie(getTaskId());
        TpClient.getInstance().activatePrimaryPhoneNumberWithFacebookOrDevice(cmd);
        setState(TaskState.START);
        return true;
    }
}
