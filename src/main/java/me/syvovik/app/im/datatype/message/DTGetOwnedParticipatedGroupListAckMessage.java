package me.syvovik.app.im.datatype.message;

import java.util.ArrayList;

/**
 * The ids of the groups the user owns and of those the user takes part in.
 */
public class DTGetOwnedParticipatedGroupListAckMessage extends DTGroupAckMessage {

    private static final long serialVersionUID = 1L;

    private ArrayList<Long> ownedGroupList;
    private ArrayList<Long> participatedGroupList;

    public ArrayList<Long> getOwnedGroupList() {
        return ownedGroupList;
    }

    public void setOwnedGroupList(ArrayList<Long> ownedGroupList) {
        this.ownedGroupList = ownedGroupList;
    }

    public ArrayList<Long> getParticipatedGroupList() {
        return participatedGroupList;
    }

    public void setParticipatedGroupList(ArrayList<Long> participatedGroupList) {
        this.participatedGroupList = participatedGroupList;
    }

    @Override
    public String toString() {
        return "DTGetOwnedParticipatedGroupListAckMessage{" + "ownedGroupList=" + ownedGroupList
                + ", participatedGroupList=" + participatedGroupList + "}" + " " + super.toString();
    }
}
