/*
 * Concurrent task that asks ContactManager to download a user's head image at a given version,
 * tagging the request with the task id.
 */
package app.headimg;

import app.core.ContactManager;

import me.elrania.app.im.manager.AppConnectionManager;
import me.elrania.app.im.task.DTTask;
import me.syvovik.app.im.log.TZLog;

public class DownloadHeadImgTask extends DTTask {

	public int imageVersionCode = 0;
	public long userId = 0;

	public DownloadHeadImgTask(long userId, int imageVersionCode) {
		super();
		TZLog.d("DTDownloadHeadimgTask", "Profile DTDownloadHeadimgTask() userId = " + userId + " imageVersionCode = "
				+ imageVersionCode);
		this.taskType = TaskType.DOWNLOAD_HEADIMG;
		this.userId = userId;
		this.imageVersionCode = imageVersionCode;
		this.setExecuteMode(TaskExecuteMode.CONCURRENT);
	}

	@Override
	public boolean resetElapsedTime() {
		TZLog.d("DTDownloadHeadimgTask", "yy DTDownloadHeadimgTask start()");
		// A task already past INIT returns true without sending the request again.
		if (getState() != TaskState.INIT) {
			TZLog.e("DTDownloadHeadimgTask", String.format("DTDownloadHeadimgTask star is not init state(%s)",
					getState().toString()));
			return true;
		}

		// Returning false here leaves the state at INIT, so a later call can still start the task.
		if (!AppConnectionManager.getInstance().isLogined()) {
			return false;
		}

		super.resetElapsedTime();
		
		ContactManager.downloadUserHeadImage(this.userId, this.getTaskId(), this.imageVersionCode); 
		// START is set only after the download call; the INIT check above relies on it to block a
		// second send.
		setState(TaskState.START);
		return true;
	}
}
