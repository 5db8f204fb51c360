package me.syvovik.app.im.contact;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A person (or a group, with its members as child users) as calls, groups and the unknown-user
 * cache know them: user id, app id, phone-book contact id, name and phone number. For a user who
 * is no friend it also records whether the friendship was deleted, and whether that deletion was
 * made on this device (the master) or reached it from another one.
 */
public class DTContact implements Serializable {
    private static final long serialVersionUID = 1L;

    private static final String DELETE_MASTER = "master";
    private static final String DELETE_SLAVE = "slave";

    private long userId;
    private long elraniaId;
    private long contactId;
    private String displayName;
    private String phoneNumber;
    private int countryCode;
    private boolean isGroup;
    private ArrayList<DTContact> childUsers;
    private String deleteMasterSlaveStr = DELETE_SLAVE;

    /** True when the user's friendship was deleted. */
    public boolean deleteFriend;

    /** How setIsDeleteMaster's flag is written to storage: "master" or "slave". */
    public static String getIsDeleteMasterStr(boolean deleteMaster) {
        return deleteMaster ? DELETE_MASTER : DELETE_SLAVE;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getElraniaId() {
        return elraniaId;
    }

    public void setElraniaId(long elraniaId) {
        this.elraniaId = elraniaId;
    }

    public long getContactId() {
        return contactId;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public int getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(int countryCode) {
        this.countryCode = countryCode;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public void setIsGroup(boolean isGroup) {
        this.isGroup = isGroup;
    }

    /** The members of a group; an empty list for a person. */
    public ArrayList<DTContact> getChildUsers() {
        if (childUsers == null) {
            childUsers = new ArrayList<DTContact>();
        }
        return childUsers;
    }

    public void setChildUsers(ArrayList<DTContact> childUsers) {
        this.childUsers = childUsers;
    }

    public boolean isDeleteMaster() {
        return DELETE_MASTER.equals(deleteMasterSlaveStr);
    }

    public void setIsDeleteMaster(boolean deleteMaster) {
        deleteMasterSlaveStr = getIsDeleteMasterStr(deleteMaster);
    }

    public String getDeleteMasterSlaveStr() {
        return deleteMasterSlaveStr;
    }

    public boolean isDeleteFriend() {
        return deleteFriend;
    }

    @Override
    public String toString() {
        return "DTContact{userId=" + userId + ", elraniaId=" + elraniaId + ", name=" + displayName
                + ", phone=" + phoneNumber + ", group=" + isGroup + "}";
    }
}
