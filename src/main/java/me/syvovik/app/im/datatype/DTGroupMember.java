package me.syvovik.app.im.datatype;

import java.io.Serializable;

/**
 * A member given to the group service when a group is created or members are added: a user
 * (raw type 1, raw id the user id) or a phone number (raw type 2).
 */
public class DTGroupMember implements Serializable {

    private static final long serialVersionUID = 1L;

    public String rawId;
    public int rawType;
    public long userId;
    public int memberType;
    public int memberFlag;
    public int memberStatus;
    public boolean isSuspend;
    public String contactName;
    public String aliasName;
    public String profileName;
    public int appLevel;

    @Override
    public String toString() {
        return "DTGroupMember{" + "rawId=" + rawId + ", rawType=" + rawType + ", userId=" + userId
                + ", memberType=" + memberType + ", memberFlag=" + memberFlag
                + ", memberStatus=" + memberStatus + ", isSuspend=" + isSuspend
                + ", contactName=" + contactName + ", aliasName=" + aliasName + ", profileName=" + profileName
                + ", appLevel=" + appLevel + "}";
    }
}
