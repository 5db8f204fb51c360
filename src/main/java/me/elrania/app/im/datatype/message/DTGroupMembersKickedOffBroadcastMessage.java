/*
 * Group broadcast that identifies the removed member by raw id and raw type.
 */
package me.elrania.app.im.datatype.message;

public class DTGroupMembersKickedOffBroadcastMessage extends DTGroupBaseMessage {

	private String kickedOffMemberRawId;
	private int kickedOffMemberRawType;
	
	public String getKickedOffMemberRawId() {
		return kickedOffMemberRawId;
	}

	public void setKickedOffMemberRawId(String kickedOffMemberRawId) {
		this.kickedOffMemberRawId = kickedOffMemberRawId;
	}

	public int getKickedOffMemberRawType() {
		return kickedOffMemberRawType;
	}

	public void setKickedOffMemberRawType(int kickedOffMemberRawType) {
		this.kickedOffMemberRawType = kickedOffMemberRawType;
	}

	/**
	 * Appends the removed member's id and type after the group fields from DTGroupBaseMessage,
	 * each preceded by a space.
	 */
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(super.toString());
		buffer.append(" kickedOffMemberRawId = ").append(kickedOffMemberRawId);
		buffer.append(" kickedOffMemberRawType = ").append(kickedOffMemberRawType);
		return buffer.toString();
	}
	
	
}
