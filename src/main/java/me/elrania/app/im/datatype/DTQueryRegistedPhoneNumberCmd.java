package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * Asks which phone numbers are registered to the account; carries no fields of its own.
 */
public class DTQueryRegistedPhoneNumberCmd extends DTRestCallBase {
}
