/*
 * Group chat message of type 8392 that can wrap another DTMessage in msgObj and names a target by
 * raw id and raw type. Each time an instance is built, userId and elraniaId are read from the
 * AccountManager singleton, so the account manager must be reachable when one is constructed.
 */
package me.elrania.app.im.datatype.message;

import me.syvovik.app.im.datatype.message.DTMessage;

import me.elrania.app.im.manager.AccountManager;

public class DTGroupIMMessage extends DTGroupBaseMessage {

	private long senderUserId = 0;
	private int groupIMMsgType;
	private String targetRawId;
	private int targetRawType;
	private long flag;

	/**
	 * Read from AccountManager once, when the message is constructed. Later account changes do not
	 * update userId or elraniaId.
	 */
	private long userId = Long.valueOf(AccountManager.getInstance().getUserId());
	private long elraniaId = Long.valueOf(AccountManager.getInstance().getElraniaId());
	private DTMessage msgObj;
	
	/**
	 * The field initializers, including both AccountManager lookups, run before this body sets the
	 * message type.
	 */
	public DTGroupIMMessage() {
		setMsgType(8392);
	}

	public int getGroupIMMsgType() {
		return groupIMMsgType;
	}

	public void setGroupIMMsgType(int groupIMMsgType) {
		this.groupIMMsgType = groupIMMsgType;
	}

	public DTMessage getMsgObj() {
		return msgObj;
	}

	public void setMsgObj(DTMessage msgObj) {
		this.msgObj = msgObj;
	}
	
	public int getTargetRawType() {
		return targetRawType;
	}

	public void setTargetRawType(int targetRawType) {
		this.targetRawType = targetRawType;
	}

	public String getTargetRawId() {
		return targetRawId;
	}

	public void setTargetRawId(String targetRawId) {
		this.targetRawId = targetRawId;
	}
	
	
	public long getFlag() {
		return flag;
	}

	public void setFlag(long flag) {
		this.flag = flag;
	}

	/**
	 * senderUserId and msgObj are left out of the text.
	 */
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(super.toString());
		buffer.append(" flag = ").append(flag);
		buffer.append(" imMsgType = ").append(groupIMMsgType);
		buffer.append(" targetRawType = ").append(targetRawType);
		buffer.append(" targetRawId = ").append(targetRawId);
		return buffer.toString();
	}

	public long getSenderUserId() {
		return senderUserId;
	}

	public void setSenderUserId(long senderUserId) {
		this.senderUserId = senderUserId;
	}

	
}
