package app.task;

import java.util.ArrayList;

import me.elrania.app.im.task.DTTask;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.datatype.DTDeleteContactCmd;
import me.syvovik.app.im.log.TZLog;

/**
 * Tells the server that phone book entries were deleted. The entries are the MD5 hashes of the
 * deleted phone numbers and email addresses, the form in which they were uploaded.
 */
public class DeleteContactTask extends DTTask {
    public ArrayList<String> phoneNumbers;
    public ArrayList<String> emails;

    public DeleteContactTask(ArrayList<String> phoneNumbers, ArrayList<String> emails) {
        this.phoneNumbers = phoneNumbers != null ? phoneNumbers : new ArrayList<String>();
        this.emails = emails != null ? emails : new ArrayList<String>();
        setTaskType(TaskType.DELETE_CONTACTS);
        setExecuteMode(TaskExecuteMode.SERIAL);
    }

    @Override
    public boolean resetElapsedTime() {
        TZLog.d("DeleteContactTask", "start phone numbers = " + phoneNumbers.size() + " emails = " + emails.size());
        if (!canStart()) {
            return false;
        }
        super.resetElapsedTime();
        DTDeleteContactCmd cmd = new DTDeleteContactCmd();
        cmd.setCommandCookie(getTaskId());
        cmd.phoneNumberList = phoneNumbers;
        cmd.emailList = emails;
        TpClient.getInstance().deleteContact(cmd);
        setState(TaskState.START);
        return true;
    }
}
