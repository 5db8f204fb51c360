package me.syvovik.app.im.datatype.message;

import me.elrania.app.im.datatype.message.DTGroupBaseMessage;

/**
 * Welcomes back a member who had left the group.
 */
public class DTGroupWelcomeMemberComebackMessage extends DTGroupBaseMessage {

    private static final long serialVersionUID = 1L;
}
