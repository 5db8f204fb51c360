package me.syvovik.app.im.datatype.message;

import java.util.ArrayList;
import me.elrania.app.im.datatype.message.DTGroupBaseMessage;
import me.syvovik.app.im.datatype.DTGroupMember;

/**
 * Tells the members which members were added to the group.
 */
public class DTGroupNewMembersAddedBroadcastMessage extends DTGroupBaseMessage {

    private static final long serialVersionUID = 1L;

    private ArrayList<DTGroupMember> addedMemberList;

    public ArrayList<DTGroupMember> getAddedMemberList() {
        return addedMemberList;
    }

    public void setAddedMemberList(ArrayList<DTGroupMember> addedMemberList) {
        this.addedMemberList = addedMemberList;
    }

    @Override
    public String toString() {
        return "DTGroupNewMembersAddedBroadcastMessage{" + "addedMemberList=" + addedMemberList
                + "}" + " " + super.toString();
    }
}
