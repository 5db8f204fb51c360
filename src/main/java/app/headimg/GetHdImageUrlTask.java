package app.headimg;

import me.elrania.app.im.datatype.DTGetGroupHdImageCmd;
import me.elrania.app.im.datatype.DTGetUserHdImageCmd;
import me.elrania.app.im.datatype.DTHdImageInfo;
import me.elrania.app.im.manager.AppConnectionManager;
import me.elrania.app.im.task.DTTask;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.log.TZLog;

/**
 * Profile page: 
 * Sends the request to the server for the hd image url of a user or a group.
 * 
 * ps: if the task was started before, it will simply return without doing anything.
 */
public class GetHdImageUrlTask extends DTTask {
	/** a user ID or a group ID */
	public long userOrGroupId = 0;
	
	/** the image category, 4 is a group */
	public int category = 0;

	public GetHdImageUrlTask(long objId, int category) {
        super();
        TZLog.d("DTGetHdImageUrlTask", "Profile DTGetHdImageUrlTask() userOrGroupId = " + objId + " category = " + category);
        this.taskType = TaskType.GET_HDIMAGE_URL;
        this.userOrGroupId = objId;
        this.category = category;
        this.setExecuteMode(TaskExecuteMode.CONCURRENT); 
        this.setMaxRetryTimes(1);
    }

    @Override
    public boolean resetElapsedTime() {
        TZLog.d("DTGetHdImageUrlTask", "yy DTGetHdImageUrlTask start()");
        if(getState() != TaskState.INIT) {
            TZLog.e("DTGetHdImageUrlTask", String.format("DTGetHdImageUrlTask star is not init state(%s)", getState().toString()));
            return true;
        }
        
        if(!AppConnectionManager.getInstance().isLogined()){
            TZLog.e("DTGetHdImageUrlTask", "DTGetHdImageUrlTask start when app is not logined");
            return false;
        }
        
        super.resetElapsedTime();
        
        // Category 4 is a group. Every other category is treated as a user id.
        if(category == 4){
            // ask the server for the group's hd image url
            TZLog.d("DTGetHdImageUrlTask", " DTGetGroupHdImageCmd id " + userOrGroupId + " category " + DTHdImageInfo.descCategory(category));
            DTGetGroupHdImageCmd _testcmd = new DTGetGroupHdImageCmd();
            // The task id is set as the command cookie. Ids are sent as decimal strings.
            _testcmd.setCommandCookie(this.getTaskId());
            _testcmd.groupId = "" + userOrGroupId;
            TpClient.getInstance().getGroupHdImage(_testcmd);
        } else {
            // ask the server for the user's hd image url
            TZLog.d("DTGetHdImageUrlTask", " DTGetUserHdImageCmd id " + userOrGroupId + " category " + DTHdImageInfo.descCategory(category));
            DTGetUserHdImageCmd _testcmd = new DTGetUserHdImageCmd();
            _testcmd.setCommandCookie(this.getTaskId());
            _testcmd.targetUserId = userOrGroupId + "";
            
            TpClient.getInstance().getUserHdImage(_testcmd);
        }
        
        // The state changes to START only after the request has been handed to TpClient.
        setState(TaskState.START);
        
        return true;
    }
}
