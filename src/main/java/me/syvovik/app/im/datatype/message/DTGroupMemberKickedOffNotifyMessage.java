package me.syvovik.app.im.datatype.message;

import me.elrania.app.im.datatype.message.DTGroupBaseMessage;

/**
 * Tells a member that it was removed from a group.
 */
public class DTGroupMemberKickedOffNotifyMessage extends DTGroupBaseMessage {

    private static final long serialVersionUID = 1L;
}
