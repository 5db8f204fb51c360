package me.syvovik.app.im.datatype.message;

import me.elrania.app.im.datatype.message.DTGroupBaseMessage;

/**
 * Tells the members that the group's flag changed; the new flag is the group flag.
 */
public class DTGroupFlagUpdateBroadcastMessage extends DTGroupBaseMessage {

    private static final long serialVersionUID = 1L;
}
