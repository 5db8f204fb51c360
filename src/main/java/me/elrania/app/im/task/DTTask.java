/*
 * Models one unit of background work with a shared id counter, a state, a retry count and
 * accumulated elapsed time. canStart admits the task only in INIT while AppConnectionManager
 * reports a login. onTaskDone moves it to DONE and says whether a failure earns a retry.
 */
package me.elrania.app.im.task;

import me.elrania.app.im.manager.AppConnectionManager;
import me.syvovik.app.im.log.TZLog;

public class DTTask {

	/**
	 * Ids start after 100, so the first task gets 101. generateTaskId increments under the class
	 * lock, so concurrent constructions get distinct ids.
	 */
	public static int taskIdCounter = 100;
	public int maxRetryTimes = 2;
	public int taskId = generateTaskId();
	public long elapsedTime = 0;
	public long timeout = 30000;
	public Object extraData = null;

	public static synchronized int generateTaskId() {
		return ++taskIdCounter;
	}

	public static enum TaskType {
		UPDATE_SYSTEMCONTACT, UPDATE_FACEBOOKCONTACT, DOWNLOAD_HEADIMG, UPLOAD_MYPROFILE, PROOF_VERIFY, GET_SMSGATEWAY, DELETE_CONTACTS, GET_APPID_CONFIGLIST, CLEAN_CLICKED_OFFER, ADD_FAVORITE_USER, DETELE_FAVORITE_USER, GET_FAVORITE_USER_LIST, UPLOAD_SIM_INFO, UPLOAD_FACEBOOK_INFO, UPLOAD_PACKAGE_INFO, UPLOAD_HDIMAGE, DOWNLOAD_HDIMAGE, GET_HDIMAGE_URL, BIND_PHONE_LATER,
	}

	public static enum TaskState {
		INIT, START, DONE, CANCEL
	}

	public TaskState state = TaskState.INIT;
	public TaskType taskType;
	public TaskExecuteMode executeMode = TaskExecuteMode.SERIAL;

	public int retryTimes = 0;

	public DTTask() {

	}

	public boolean canStart() {
		if (getState() != TaskState.INIT) {
			TZLog.d("Task", "start task when is not init state = " + getState() + " taskType = " + getTaskType() + " taskId = " + getTaskId());
			return false;
		}
		if (!AppConnectionManager.getInstance().isLogined()) {
			TZLog.d("Task", "start task when app is not logined taskType = " + getTaskType() + " taskId = " + getTaskId());
			return false;
		}
		return true;
	}

	public long getElapsedTime() {
		return elapsedTime;
	}

	public Object getExtraData() {
		return extraData;
	}

	public TaskExecuteMode getExecuteMode() {
		return executeMode;
	}

	public int getTaskId() {
		return taskId;
	}

	public void setTaskId(long taskId) {
		// The long is narrowed to int, keeping only its low 32 bits.
		this.taskId = (int) taskId;
	}

	public TaskState getState() {
		return state;
	}

	public TaskType getTaskType() {
		return taskType;
	}

	public long getTimeout() {
		return timeout;
	}

	/**
	 * Marks the task as done; returns true when a failed task should be retried.
	 */
	public boolean onTaskDone(boolean isSuccessful) {
		TZLog.i("Task", "onTask done taskType=" + getTaskType() + " taskId=" + getTaskId() + " retryTimes=" + retryTimes + " isSuccessful=" + isSuccessful);
		// State becomes DONE even when a retry is signalled, so canStart rejects the task until
		// its state is set back to INIT.
		state = TaskState.DONE;
		// With maxRetryTimes 2, failures at retryTimes 0 and 1 return true and raise it to 1 and
		// 2. The third failure returns false, so there are at most three attempts.
		if (!isSuccessful && retryTimes < maxRetryTimes) {
			retryTimes++;
			return true;
		}

		return false;
	}

	public void addElapsedTime(long elapsedTime) {
		// Time counts only in START. Calls in any other state are ignored.
		if (state == TaskState.START) {
			this.elapsedTime += elapsedTime;
		}
	}

	public void setMaxRetryTimes(int maxRetryTimes) {
		this.maxRetryTimes = maxRetryTimes;
	}

	public void setExtraData(Object extraData) {
		this.extraData = extraData;
	}

	public void setExecuteMode(TaskExecuteMode executeMode) {
		this.executeMode = executeMode;
	}

	public void setState(TaskState state) {
		this.state = state;
	}

	public void setTaskType(TaskType taskType) {
		this.taskType = taskType;
	}

	public boolean resetElapsedTime() {
		elapsedTime = 0;
		return true;
	}

	public static enum TaskExecuteMode {
		CONCURRENT, SERIAL
	}
}
