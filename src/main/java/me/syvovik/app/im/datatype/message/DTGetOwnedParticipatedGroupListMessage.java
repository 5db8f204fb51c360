package me.syvovik.app.im.datatype.message;

import me.elrania.app.im.datatype.message.DTGroupBaseMessage;

/**
 * Asks the group service for the groups the user owns or takes part in.
 */
public class DTGetOwnedParticipatedGroupListMessage extends DTGroupBaseMessage {

    private static final long serialVersionUID = 1L;
}
