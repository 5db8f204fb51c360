package me.syvovik.app.im.datatype.message;

import me.elrania.app.im.datatype.message.DTGroupBaseMessage;

/**
 * Tells a new member that it was added to a group, and by whom.
 */
public class DTGroupMemberAddedNotifyMessage extends DTGroupBaseMessage {

    private static final long serialVersionUID = 1L;

    private String ownerName;

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    @Override
    public String toString() {
        return "DTGroupMemberAddedNotifyMessage{" + "ownerName=" + ownerName + "}" + " " + super.toString();
    }
}
