/*
 * Common base for group messages: on top of DTMessage it stores a group id, version code, flag,
 * type, the source raw id and type, an owner id and an ack message type. groupMsgVersion and
 * appLevel start at 1 and the other fields at Java defaults. toString appends these fields after
 * the parent's text, and the IM and kicked-off subclasses append their own fields after that.
 */
package me.elrania.app.im.datatype.message;

import me.syvovik.app.im.datatype.message.DTMessage;

public class DTGroupBaseMessage extends DTMessage {

	private long groupId;
	private long groupVersionCode;
	private long groupFlag;
	private int groupType;
	private String srcRawId;
	private int rawType;	
	/**
	 * Starts at 1 rather than 0, so a message whose version is never set reports version 1.
	 */
	private int groupMsgVersion = 1;
	private long groupOwnderId;
	private int appLevel = 1;
	private int ackMsgType;

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public long getGroupVersionCode() {
		return groupVersionCode;
	}

	public void setGroupVersionCode(long groupVersionCode) {
		this.groupVersionCode = groupVersionCode;
	}

	public int getGroupType() {
		return groupType;
	}

	public void setGroupType(int groupType) {
		this.groupType = groupType;
	}

	public String getSrcRawId() {
		return srcRawId;
	}

	public void setSrcRawId(String srcRawId) {
		this.srcRawId = srcRawId;
	}

	public int getRawType() {
		return rawType;
	}

	public void setRawType(int rawType) {
		this.rawType = rawType;
	}

	public int getGroupMsgVersion() {
		return groupMsgVersion;
	}

	public void setGroupMsgVersion(int groupMsgVersion) {
		this.groupMsgVersion = groupMsgVersion;
	}

	public long getGroupOwnderId() {
		return groupOwnderId;
	}

	public void setGroupOwnderId(long groupOwnderId) {
		this.groupOwnderId = groupOwnderId;
	}

	public int getAppLevel() {
		return appLevel;
	}

	public void setAppLevel(int appLevel) {
		this.appLevel = appLevel;
	}
	
	public long getGroupFlag() {
		return groupFlag;
	}

	public void setGroupFlag(long groupFlag) {
		this.groupFlag = groupFlag;
	}

	/**
	 * ackMsgType is left out of the text, so two messages that differ only in ack type log the
	 * same.
	 */
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(super.toString());
		buffer.append("groupId = ").append(groupId);
		buffer.append(" groupVersionCode = ").append(groupVersionCode);
		buffer.append(" groupType = ").append(groupType);
		buffer.append(" srcRawId = ").append(srcRawId);
		buffer.append(" rawType = ").append(rawType);
		buffer.append(" groupMsgVersion = ").append(groupMsgVersion);
		buffer.append(" appLevel = ").append(appLevel);
		buffer.append(" ownerId = ").append(groupOwnderId);
		buffer.append(" groupFlag = ").append(groupFlag);
		return buffer.toString();
	}

	public int getAckMsgType() {
		return ackMsgType;
	}

	public void setAckMsgType(int ackMsgType) {
		this.ackMsgType = ackMsgType;
	}
	

}
