package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * Asks for the user's private numbers; carries no fields of its own.
 */
public class DTGetPrivateNumberListCmd extends DTRestCallBase {
}
