package me.syvovik.app.im.datatype;

import java.io.Serializable;

/**
 * The presence of a friend: status, message, nick name, last login and profile version.
 */
public class DTFriendPresence implements Serializable {

    private static final long serialVersionUID = 1L;

    public long userId;
    public int presenceStatus;
    public String presenceMessage;
    public String nickName;
    public long loginTime;
    public int profileVersionCode;

    @Override
    public String toString() {
        return "DTFriendPresence{" + "userId=" + userId + ", presenceStatus=" + presenceStatus
                + ", presenceMessage=" + presenceMessage + ", nickName=" + nickName
                + ", loginTime=" + loginTime + ", profileVersionCode=" + profileVersionCode + "}";
    }
}
