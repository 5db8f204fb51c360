package me.syvovik.app.im.datatype.message;

import java.util.ArrayList;
import me.elrania.app.im.datatype.message.DTGroupBaseMessage;
import me.syvovik.app.im.datatype.DTGroupMember;

/**
 * Adds members to a group.
 */
public class DTGroupAddMemberRequestMessage extends DTGroupBaseMessage {

    private static final long serialVersionUID = 1L;

    private ArrayList<DTGroupMember> memberList;
    private boolean forceNew;
    private boolean needNotifyMember;

    public ArrayList<DTGroupMember> getMemberList() {
        return memberList;
    }

    public void setMemberList(ArrayList<DTGroupMember> memberList) {
        this.memberList = memberList;
    }

    public boolean isForceNew() {
        return forceNew;
    }

    public void setForceNew(boolean forceNew) {
        this.forceNew = forceNew;
    }

    public boolean isNeedNotifyMember() {
        return needNotifyMember;
    }

    public void setNeedNotifyMember(boolean needNotifyMember) {
        this.needNotifyMember = needNotifyMember;
    }

    @Override
    public String toString() {
        return "DTGroupAddMemberRequestMessage{" + "memberList=" + memberList + ", forceNew=" + forceNew
                + ", needNotifyMember=" + needNotifyMember + "}" + " " + super.toString();
    }
}
