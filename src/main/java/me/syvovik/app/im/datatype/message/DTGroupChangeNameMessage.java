package me.syvovik.app.im.datatype.message;

import me.elrania.app.im.datatype.message.DTGroupBaseMessage;

/**
 * Renames a group.
 */
public class DTGroupChangeNameMessage extends DTGroupBaseMessage {

    private static final long serialVersionUID = 1L;

    private String groupName;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    @Override
    public String toString() {
        return "DTGroupChangeNameMessage{" + "groupName=" + groupName + "}" + " " + super.toString();
    }
}
