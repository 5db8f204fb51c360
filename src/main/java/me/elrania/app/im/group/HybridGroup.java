package me.elrania.app.im.group;

import android.util.Pair;

import java.util.Iterator;

import app.core.AppInfo;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.entity.GroupModel;

/**
 * A group kept by the group service (PSTN, SMS-broadcast and app-broadcast groups). Its members
 * are HybridGroupMember entries in the sub user list, addressed by raw id and raw type. Beside the
 * fields of every group it keeps the latest version the server announced, the group flag, the
 * status, the owner's name and the owner's private number.
 */
public class HybridGroup extends GroupModel {

    public static final long serialVersionUID = 1L;

    /** Set by the server when the group was switched to large-volume (rate) mode. */
    public static final long FLAG_LARGE_VOLUME_MODE = 0x40L;

    public long latestGroupVersion;
    public long groupFlag;
    public int groupStatus;
    public String groupOwnerName = "";
    public String ownerPrivateNumber = "";

    public long getLatestGroupversion() {
        return latestGroupVersion;
    }

    public void setLatestGroupversion(long latestGroupVersion) {
        this.latestGroupVersion = latestGroupVersion;
    }

    public long getGroupFlag() {
        return groupFlag;
    }

    public void setGroupFlag(long groupFlag) {
        this.groupFlag = groupFlag;
    }

    public int getGroupStatus() {
        return groupStatus;
    }

    public void setGroupStatus(int groupStatus) {
        this.groupStatus = groupStatus;
    }

    public String getGroupOwnerName() {
        return groupOwnerName;
    }

    public void setGroupOwnerName(String groupOwnerName) {
        this.groupOwnerName = groupOwnerName;
    }

    public String getOwnerPrivateNumber() {
        return ownerPrivateNumber;
    }

    public void setOwnerPrivateNumber(String ownerPrivateNumber) {
        this.ownerPrivateNumber = ownerPrivateNumber;
    }

    public boolean isGroupInLargeVolumnMode() {
        return (groupFlag & FLAG_LARGE_VOLUME_MODE) != 0;
    }

    /**
     * The current user's member entry, found by user id, or null when the user is not listed.
     */
    public HybridGroupMember getSelf() {
        ContactListItemModel self = getSubUserByUserId(AppInfo.getInstance().getUserNumberLong());
        if (self instanceof HybridGroupMember) {
            return (HybridGroupMember) self;
        }
        return null;
    }

    /**
     * Leaving a group keeps it and marks the user's own entry as suspended.
     */
    public boolean hasLeftGroup() {
        HybridGroupMember self = getSelf();
        return self != null && self.IsSuspend();
    }

    /**
     * The raw id and raw type the current user takes part with; without an own entry the user
     * number with raw type 1, as group messages are then sent.
     */
    public Pair<String, Integer> getMyRawIdAndTypeInGroup() {
        HybridGroupMember self = getSelf();
        if (self != null) {
            return new Pair<String, Integer>(self.getRawId(), self.getRawType());
        }
        return new Pair<String, Integer>(AppInfo.getInstance().getUserNumber(), 1);
    }

    /**
     * The first member with this raw id, or null.
     */
    public HybridGroupMember getGroupMemberByRawId(String rawId) {
        if (rawId == null) {
            return null;
        }
        for (ContactListItemModel item : subUserList) {
            if (item instanceof HybridGroupMember && rawId.equals(((HybridGroupMember) item).getRawId())) {
                return (HybridGroupMember) item;
            }
        }
        return null;
    }

    /**
     * True when the member with this raw id has left (is suspended); false for an unknown raw id.
     */
    public boolean isGroupMemberSuspend(String rawId) {
        HybridGroupMember member = getGroupMemberByRawId(rawId);
        return member != null && member.IsSuspend();
    }

    /**
     * Removes every member with this raw id and raw type.
     */
    public void removeGroupMemberByRawIdAndType(String rawId, int rawType) {
        if (rawId == null) {
            return;
        }
        Iterator<ContactListItemModel> iterator = subUserList.iterator();
        while (iterator.hasNext()) {
            ContactListItemModel item = iterator.next();
            if (item instanceof HybridGroupMember) {
                HybridGroupMember member = (HybridGroupMember) item;
                if (rawId.equals(member.getRawId()) && member.getRawType() == rawType) {
                    iterator.remove();
                }
            }
        }
    }

    @Override
    public String toString() {
        return super.toString() + " latestVersion = " + latestGroupVersion + " flag = " + groupFlag
                + " status = " + groupStatus + " ownerName = " + groupOwnerName;
    }
}
