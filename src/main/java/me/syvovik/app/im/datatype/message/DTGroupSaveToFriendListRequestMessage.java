package me.syvovik.app.im.datatype.message;

import me.elrania.app.im.datatype.message.DTGroupBaseMessage;

/**
 * Saves a group to the user's friend list under the name given.
 */
public class DTGroupSaveToFriendListRequestMessage extends DTGroupBaseMessage {

    private static final long serialVersionUID = 1L;

    public String groupName;
    public int allowMemberToAdd;

    @Override
    public String toString() {
        return "DTGroupSaveToFriendListRequestMessage{" + "groupName=" + groupName
                + ", allowMemberToAdd=" + allowMemberToAdd + "}" + " " + super.toString();
    }
}
