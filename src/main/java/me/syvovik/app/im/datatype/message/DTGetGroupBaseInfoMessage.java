package me.syvovik.app.im.datatype.message;

import me.elrania.app.im.datatype.message.DTGroupBaseMessage;

/**
 * Asks the group service for the base information of a group.
 */
public class DTGetGroupBaseInfoMessage extends DTGroupBaseMessage {

    private static final long serialVersionUID = 1L;
}
