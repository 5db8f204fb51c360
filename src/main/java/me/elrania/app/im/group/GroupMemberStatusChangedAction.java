package me.elrania.app.im.group;

import java.io.Serializable;

/**
 * A change of a phone number's state in the groups (bound, unbound, activated) that still has to
 * reach the group service. Kept in GroupCache until the service acknowledges it, so it is sent
 * again after the next login. Type 7 (activated) is sent to the service of the group type and
 * names no group.
 */
public class GroupMemberStatusChangedAction implements Serializable {

    private static final long serialVersionUID = 1L;

    public int statusChangeType;
    public String phoneNumber;
    public int groupType;
    public int rawType;
    public long groupId;

    public int getStatusChangeType() {
        return statusChangeType;
    }

    public void setStatusChangeType(int statusChangeType) {
        this.statusChangeType = statusChangeType;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public int getRawType() {
        return rawType;
    }

    public void setRawType(int rawType) {
        this.rawType = rawType;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    @Override
    public String toString() {
        return "statusChangeType = " + statusChangeType + " phoneNumber = " + phoneNumber + " groupType = " + groupType
                + " rawType = " + rawType + " groupId = " + groupId;
    }
}
