package me.syvovik.app.im.datatype.message;

import me.elrania.app.im.datatype.message.DTGroupBaseMessage;

/**
 * Tells the group service that a phone number member of the group now uses the app.
 */
public class DTGroupMemberActivatedNotifyMessage extends DTGroupBaseMessage {

    private static final long serialVersionUID = 1L;

    private String memberRawId;
    private int memberRawType;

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

    @Override
    public String toString() {
        return "DTGroupMemberActivatedNotifyMessage{" + "memberRawId=" + memberRawId
                + ", memberRawType=" + memberRawType + "}" + " " + super.toString();
    }
}
