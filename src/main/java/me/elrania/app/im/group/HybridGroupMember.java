package me.elrania.app.im.group;

import me.elrania.app.im.entity.ContactListItemModel;

/**
 * A member of a hybrid group (app users and plain phone numbers together). rawId is the member's
 * id in the group, an app user id or a phone number as rawType says; the group keeps the name the
 * owner has for the member in their address book (contactName), the alias set in the group and
 * the member's own profile name. Stored by GroupStorage in hybrid_group_member.
 */
public class HybridGroupMember extends ContactListItemModel {
    public String rawId;
    public int rawType;
    public long memberFlag;
    public int memberStatus;
    public int memberType;
    public String aliasName;
    public String profileName;
    public boolean isSuspend;
    public int appLevel;

    public String getRawId() {
        return rawId;
    }

    public void setRawId(String rawId) {
        this.rawId = rawId;
    }

    public int getRawType() {
        return rawType;
    }

    public void setRawType(int rawType) {
        this.rawType = rawType;
    }

    public long getMemberFlag() {
        return memberFlag;
    }

    public void setMemberFlag(long memberFlag) {
        this.memberFlag = memberFlag;
    }

    public int getMemberStatus() {
        return memberStatus;
    }

    public void setMemberStatus(int memberStatus) {
        this.memberStatus = memberStatus;
    }

    public int getMemberType() {
        return memberType;
    }

    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }

    public String getAliasName() {
        return aliasName;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    /** The name the group owner has for this member in their address book. */
    public String getNameInOwnerAddressBook() {
        return getContactName();
    }

    public boolean IsSuspend() {
        return isSuspend;
    }

    public void setIsSuspend(boolean isSuspend) {
        this.isSuspend = isSuspend;
    }

    public int getAppLevel() {
        return appLevel;
    }

    public void setAppLevel(int appLevel) {
        this.appLevel = appLevel;
    }

    /**
     * The alias set in the group, else the address-book name, else the member's profile name,
     * else the raw id.
     */
    @Override
    public String getDisplayName() {
        if (aliasName != null && !aliasName.trim().isEmpty()) {
            return aliasName;
        }
        String name = super.getDisplayName();
        if (name != null && !name.trim().isEmpty()) {
            return name;
        }
        if (profileName != null && !profileName.trim().isEmpty()) {
            return profileName;
        }
        return rawId;
    }

    @Override
    public String toString() {
        return "HybridGroupMember{rawId=" + rawId + ", rawType=" + rawType + ", userId=" + getUserId()
                + ", memberType=" + memberType + ", status=" + memberStatus + ", alias=" + aliasName
                + ", suspend=" + isSuspend + "}";
    }
}
