package me.syvovik.app.im.datatype.message;

import me.elrania.app.im.datatype.message.DTGroupBaseMessage;

/**
 * Asks the group service for the base information of a group, with its members when
 * returnMember is set.
 */
public class DTGetGroupBaseInfoMessage extends DTGroupBaseMessage {

    private static final long serialVersionUID = 1L;

    private int returnMember;

    public int getReturnMember() {
        return returnMember;
    }

    public void setReturnMember(int returnMember) {
        this.returnMember = returnMember;
    }

    @Override
    public String toString() {
        return "DTGetGroupBaseInfoMessage{" + "returnMember=" + returnMember + "}" + " " + super.toString();
    }
}
