/*
 * Holds one chat group's data (ids, version numbers, owner, name, photo bytes, counts, a
 * background URL and a flag string) plus the member list subUserList. addSubUser and
 * addSubUserList replace any member entry that has the same user id. getSubUserByUserId and
 * removeItemByUserId look members up by id. getAllUserList builds a display copy with the owner
 * and the current user at the front. The two count methods derive group size from the member list,
 * and getGroupUserCount also reads GroupManager's pending-add count for this groupId.
 */
package me.elrania.app.im.entity;

import app.core.AppInfo;
import app.core.GroupManager;
import app.core.MyProfileManager;
import app.util.DebugLogger;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 聊天群Model
 *
 */
public class GroupModel implements Serializable{

    public static final long serialVersionUID = 1L;
    public long elraniaId;
    public long groupId;
    public int groupType;
    public long groupVersion;
    public long groupOwnerId;// 群主ID
    public String groupNameString;

    public int hdHeadImgVersion;// 高清头像version
    public byte[] photo;// 群成员头像列表
    public int profileVersionCode;// 群简介版本号
    
    public int msgCount;// 消息记录条数
    public int callCount;// 通话记录条数
    public int userCount;// 群成员数
    
    public boolean isMemberAddUserDisabled() {
        return memberAddUserDisabled;
    }

    public void setMemberAddUserDisabled(boolean memberAddUserDisabled) {
        this.memberAddUserDisabled = memberAddUserDisabled;
    }

    public boolean memberAddUserDisabled; //群成员添加群成员  true 不允许   false 允许
    
    /**
     * Adds without duplicating: an entry whose user id matches subUser (per isEqual) is removed
     * and subUser is appended at the end, so updating a member moves it to the tail. A null
     * subUser matches nothing and is appended as is.
     */
    public void addSubUser(ContactListItemModel subUser) {
    	DebugLogger.logObject("subUserList should not be null", subUserList);
        ContactListItemModel item = null;
        for (ContactListItemModel eachItem : subUserList) {
            if (isEqual(eachItem,subUser)) {
                item = eachItem;
                break;
            }
        }
        
        if (item != null) {
            subUserList.remove(item);
        }
        
        subUserList.add(subUser);
    }

    /**
     * A null argument is ignored; otherwise each entry goes through addSubUser, so entries sharing
     * a user id within the input leave only the last of them.
     */
    public void addSubUserList(ArrayList<ContactListItemModel> subUserListTemp) {
        if (subUserListTemp == null)  return;
        
        for (ContactListItemModel user : subUserListTemp) {
            addSubUser(user);
        }
    }

    /**
     * Works on a copy, so subUserList itself is never reordered, and the current user's entry is
     * built fresh from AppInfo and the profile name. Example: members [A, O, B] with owner O and
     * current user M give [O, M, A, B]; if M is the owner the result is [M, A, O, B]. If the owner
     * is someone else and is not among the members, the copy is returned unchanged, without M.
     */
    public ArrayList<ContactListItemModel> getAllUserList() {
        ArrayList<ContactListItemModel> userList = new ArrayList<ContactListItemModel>(subUserList);

        ContactListItemModel myselfItem = new ContactListItemModel();
        myselfItem.setUserId(AppInfo.getInstance().getUserNumberLong());
        myselfItem.setContactName(MyProfileManager.getMyProfile().getFullName());

        if (getGroupOwnerId() != AppInfo.getInstance().getUserNumberLong()) {
            ContactListItemModel ownerItem = null;
            for (ContactListItemModel contact : userList) {
                if (contact.getUserId() == getGroupOwnerId()) {
                    ownerItem = contact;
                    break;
                }
            }

            DebugLogger.logObject("owner contact should not ebe null", ownerItem);

            if (ownerItem != null) {
                userList.remove(ownerItem);
                userList.add(0, ownerItem);
                userList.add(1, myselfItem);
            }
        } else {
            // The current user is the owner here, so they lead the list.
            userList.add(0, myselfItem);
        }

        return userList;
    }

    /**
     * Matches by user id only; a null on either side is never equal, even when both are null.
     */
    public boolean isEqual(ContactListItemModel contact1, ContactListItemModel contact2) {
        if (contact1 == null || contact2 == null) {
            return false;
        }

        return contact1.getUserId() == contact2.getUserId();
    }

    /**
     * 获取群成员数,包括自己
     */
    public int getTotalUserCount() {
        // The +1 counts the current user alongside subUserList, so an empty list gives 1.
        return subUserList.size() + 1;
    }

    /**
     * 获取群成员数(除去GroupManager中待处理的成员),至少为1
     */
    public int getGroupUserCount() {
    	// Rebuilds the full list on each call. Example: 5 entries with 2 pending adds give 3; 1
    	// entry with 3 pending gives -2, which is raised to 1.
    	int count = getAllUserList().size() - GroupManager.getInstance().getPendingAddUserCount(groupId);
        if (count <= 0) {
        	count = 1;
        }
        return count;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupNumber) {
        this.groupId = groupNumber;
    }

    public long getGroupVersion() {
        return groupVersion;
    }

    public void setGroupVersion(long groupVersion) {
        this.groupVersion = groupVersion;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    /**
     * Any groupType other than 2 counts as saved, including 0 for an unset value.
     */
    public boolean isGroupSaveInFriendList() {// 2 不保存在好友列表
        if (groupType == 2) {
            return false;
        } else {
            return true;
        }
    }

    public long getGroupOwnerId() {
        return groupOwnerId;
    }

    public void setGroupOwnerId(long groupOwnerId) {
        this.groupOwnerId = groupOwnerId;
    }

    public String getGroupName() {
        return groupNameString;
    }

    public void setGroupName(String groupNameString) {
        this.groupNameString = groupNameString;
    }

    public void setPhoto(byte[] photo) {
        this.photo = photo;
    }

    public byte[] getPhoto() {
        return photo;
    }

    public int getProfileVersionCode() {
        return profileVersionCode;
    }

    public void setProfileVersionCode(int profileVersionCode) {
        this.profileVersionCode = profileVersionCode;
    }

    public String getGroupBackGroundUrl() {
        // A null field reads as "" without the field being changed.
        return mGroupBackGroundUrl == null ? "" : mGroupBackGroundUrl;
    }

    public void setGroupBackGroundUrl(String mGroupBackGroundUrl) {
        this.mGroupBackGroundUrl = mGroupBackGroundUrl;
    }

    public String getApplyToAllMemberFlag() {
        // Unlike the background URL getter, this writes "" back into the field when it is null;
        // since the field starts as "0", "" shows up only after it was set to null.
        if(mApplytoMember == null ) mApplytoMember = "";
        return mApplytoMember;
    }

    public void setApplyToAllMemberFlag(String applytoMember) {
        mApplytoMember = applytoMember;
    }

    public int getHdHeadImgVersion() {
        return hdHeadImgVersion;
    }

    public void setHdHeadImgVersion(int hdHeadImgVersion) {
        this.hdHeadImgVersion = hdHeadImgVersion;
    }

    public int getUserCount() {
        return userCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    public int getCallCount() {
        return callCount;
    }

    public void setCallCount(int callCount) {
        this.callCount = callCount;
    }

    public int getMsgCount() {
        return msgCount;
    }

    public void setMsgCount(int msgCount) {
        this.msgCount = msgCount;
    }

    /**
     * Returns the live list, so callers that change it bypass addSubUser's replacement by user id.
     */
    public ArrayList<ContactListItemModel> getSubUserList() {
        return subUserList;
    }

    public ContactListItemModel getSubUserByUserId(long userId) {
        for (ContactListItemModel contact : subUserList) {
            if (contact.getUserId() == userId) {
                return contact;
            }
        }
        
        return null;
    }
    
    /**
     * Returning right after the remove stops the for-each before it advances over the changed
     * list, and only the first entry with that id is removed.
     */
    public void removeItemByUserId(long userId) {
        for (ContactListItemModel contact : subUserList) {
            if (contact.getUserId() == userId) {
            	subUserList.remove(contact);
                return;
            }
        }
    }

    /**
     * Starts empty, so the loops above need no null check unless the field is reassigned.
     */
    public ArrayList<ContactListItemModel> subUserList = new ArrayList<ContactListItemModel>();

    public boolean isFirstEnterChat = false;

    public String mGroupBackGroundUrl = "";// back ground url
    public String mApplytoMember = "0";

    public long getElraniaId() {
        return elraniaId;
    }

    public void setElraniaId(long elraniaId) {
        this.elraniaId = elraniaId;
    }

    @Override
    public String toString() {
        // Covers identity, version, type, owner and background only; members, counts and photo are
        // left out.
        StringBuffer result = new StringBuffer();
        result.append(" groupId = ");
        result.append(groupId);
        result.append(" groupName = ");
        result.append(groupNameString);
        result.append(" groupVersion = ");
        result.append(groupVersion);
        result.append(" groupType = ");
        result.append(groupType);
        result.append(" groupOwnerId = ");
        result.append(groupOwnerId);
        result.append(" backgroundUrl = ");
        result.append(mGroupBackGroundUrl);
        return result.toString();
    }
}
