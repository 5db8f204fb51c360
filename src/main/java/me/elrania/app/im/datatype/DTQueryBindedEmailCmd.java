package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * Asks which email address is bound to the account; carries no fields of its own.
 */
public class DTQueryBindedEmailCmd extends DTRestCallBase {
}
