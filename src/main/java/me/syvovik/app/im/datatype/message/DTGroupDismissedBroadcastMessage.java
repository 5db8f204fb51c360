package me.syvovik.app.im.datatype.message;

import me.elrania.app.im.datatype.message.DTGroupBaseMessage;

/**
 * Tells the members that the group was dismissed.
 */
public class DTGroupDismissedBroadcastMessage extends DTGroupBaseMessage {

    private static final long serialVersionUID = 1L;
}
