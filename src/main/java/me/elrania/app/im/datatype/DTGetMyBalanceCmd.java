package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * Asks for the user's balance; carries no fields of its own.
 */
public class DTGetMyBalanceCmd extends DTRestCallBase {
}
