package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * Asks for the user's invite links; carries no fields of its own.
 */
public class DTGetInviteLinkCmd extends DTRestCallBase {
}
