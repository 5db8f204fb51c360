/*
 * Concurrent task that uploads a small and/or big HD image for a user or a group, taken from a
 * DTHdImageInfo. It sends an update command through TpClient, tagged with the task id so the reply
 * can be matched to the task. Start is refused with false when the app is not logged in, when the
 * info is missing or when both images are null, and the state then stays at INIT.
 */
package app.headimg;

import me.elrania.app.im.datatype.DTHdImageInfo;
import me.elrania.app.im.datatype.DTUpdateGroupHdImageCmd;
import me.elrania.app.im.datatype.DTUpdateUserHdImageCmd;
import me.elrania.app.im.manager.AppConnectionManager;
import me.elrania.app.im.task.DTTask;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.log.TZLog;

public class UploadHdImageTask extends DTTask {
    public DTHdImageInfo hdImageInfo;
    
    public UploadHdImageTask(DTHdImageInfo info){
        super();
        TZLog.d("DTUploadHdImageTask", "Profile DTUploadHdImageTask() userOrGroupId = " + info.userOrGroupId + " category = " + info.category);
        this.taskType = TaskType.UPLOAD_HDIMAGE;
        this.hdImageInfo = info;
        this.setExecuteMode(TaskExecuteMode.CONCURRENT);
    }
    
    @Override
    public boolean resetElapsedTime() {
        TZLog.d("DTUploadHdImageTask", "yy DTUploadHdImageTask start() taskId = " + this.getTaskId());
        // A task already past INIT returns true without sending the upload again.
        if(getState() != TaskState.INIT) {
            TZLog.e("DTUploadHdImageTask", String.format("DTUploadHdImageTask star is not init state(%s)", getState().toString()));
            return true;
        }
        
        if(!AppConnectionManager.getInstance().isLogined()){
            TZLog.e("DTUploadHdImageTask", "DTUploadHdImageTask start when app is not logined");
            return false;
        }
        
        if(this.hdImageInfo == null){
            return false;
        }
        
        // One image is enough; only when both are null is there nothing to upload.
        if(hdImageInfo.smallImage == null && hdImageInfo.bigImage == null){
            return false;
        }
        
        super.resetElapsedTime();
        
        int category = this.hdImageInfo.category;
        // Category 3 sends the user command and 4 the group command; in both the id goes out as a
        // decimal string.
        if(category == 3){
            // upload the user's hd image
            DTUpdateUserHdImageCmd _testcmd = new DTUpdateUserHdImageCmd();
            _testcmd.setCommandCookie(this.getTaskId());
            _testcmd.userId = hdImageInfo.userOrGroupId + "";
            _testcmd.smallImage = hdImageInfo.smallImage;
            _testcmd.bigImage = hdImageInfo.bigImage;
            TpClient.getInstance().updateUserHdImage(_testcmd);
        }else if(category == 4){
            // upload the group's hd image
            DTUpdateGroupHdImageCmd _testcmd = new DTUpdateGroupHdImageCmd();
            _testcmd.setCommandCookie(this.getTaskId());
            _testcmd.groupId = hdImageInfo.userOrGroupId + "";
            _testcmd.smallImage = hdImageInfo.smallImage;
            _testcmd.bigImage = hdImageInfo.bigImage;
            TpClient.getInstance().updateGroupHdImage(_testcmd);
        }
        
        // START is set after sending, so the INIT check blocks a second send of the same task.
        setState(TaskState.START);
        
        return true;
    }
}
