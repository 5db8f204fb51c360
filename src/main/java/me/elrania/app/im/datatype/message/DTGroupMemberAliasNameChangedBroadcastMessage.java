/*
 * Group broadcast that names a member by raw id and raw type together with an alias name. It has
 * no toString of its own, so logging shows only the group fields and never the alias.
 */
package me.elrania.app.im.datatype.message;

public class DTGroupMemberAliasNameChangedBroadcastMessage extends DTGroupBaseMessage {

	private String memberRawId;
	private int memberRawType;
	private String aliasName;
	
	public static String OLD_NAME = "old";
	public static String NEW_NAME = "new";
	
	public String getMemberRawId() {
		return memberRawId;
	}

	public void setMemberRawId(String memberRawId) {
		this.memberRawId = memberRawId;
	}

	public int getMemberRawType() {
		return memberRawType;
	}

	public void setMemberRawType(int memberRawType) {
		this.memberRawType = memberRawType;
	}

	public String getAliasName() {
		return aliasName;
	}

	public void setAliasName(String aliasName) {
		this.aliasName = aliasName;
	}
}
