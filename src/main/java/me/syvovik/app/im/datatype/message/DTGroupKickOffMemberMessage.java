package me.syvovik.app.im.datatype.message;

import me.elrania.app.im.datatype.message.DTGroupBaseMessage;

/**
 * Removes a member from a group.
 */
public class DTGroupKickOffMemberMessage extends DTGroupBaseMessage {

    private static final long serialVersionUID = 1L;

    private String kickoffMemberRawId;
    private int kickoffMemberRawType;
    private boolean needNotifyMember;
    private String notification;

    public String getKickoffMemberRawId() {
        return kickoffMemberRawId;
    }

    public void setKickoffMemberRawId(String kickoffMemberRawId) {
        this.kickoffMemberRawId = kickoffMemberRawId;
    }

    public int getKickoffMemberRawType() {
        return kickoffMemberRawType;
    }

    public void setKickoffMemberRawType(int kickoffMemberRawType) {
        this.kickoffMemberRawType = kickoffMemberRawType;
    }

    public boolean isNeedNotifyMember() {
        return needNotifyMember;
    }

    public void setNeedNotifyMember(boolean needNotifyMember) {
        this.needNotifyMember = needNotifyMember;
    }

    public String getNotification() {
        return notification;
    }

    public void setNotification(String notification) {
        this.notification = notification;
    }

    @Override
    public String toString() {
        return "DTGroupKickOffMemberMessage{" + "kickoffMemberRawId=" + kickoffMemberRawId
                + ", kickoffMemberRawType=" + kickoffMemberRawType + ", needNotifyMember=" + needNotifyMember
                + ", notification=" + notification + "}" + " " + super.toString();
    }
}
